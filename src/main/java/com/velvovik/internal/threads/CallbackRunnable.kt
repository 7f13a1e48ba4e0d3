/*
 * Runs a consent flow on the main handler's thread. Off that thread it initializes Services with
 * the task's UI context and reposts itself; on that thread it shows the flow. Every subclass must
 * be a ConsentTask, because both branches cast to it.
 */
package com.velvovik.internal.threads

import android.os.Looper
import com.velvovik.internal.consent.ConsentTask
import com.velvovik.internal.services.Services
import com.velvovik.sdk.base.CASHandler

internal abstract class CallbackRunnable : Runnable {

    @JvmField
    val callbackHandler: ThreadJobHandler = CASHandler.mainHandler

    override fun run() {
        if (callbackHandler.looper === Looper.myLooper()) {
            val task = this as ConsentTask
            Services.consentManager.showFlow(task.flow, task.allowReshow, task.canRepeat)
        } else {
            val task = this as ConsentTask
            Services.initialize(task.uiContext)
            callbackHandler.post(this)
        }
    }
}
