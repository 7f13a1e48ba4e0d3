package com.velvovik.internal.consent

import android.app.Activity
import com.velvovik.internal.threads.CallbackRunnable
import com.cleversolutions.ads.ConsentFlow

/**
 * Shows a consent flow that was asked for before the services were initialized: the UI context
 * initializes them off the main thread, then the flow is shown again on the main thread.
 */
internal class ConsentTask(
    uiContext: Activity,
    flow: ConsentFlow,
    allowReshow: Boolean,
    canRepeat: Boolean
) : CallbackRunnable() {

    /**
     * The flow that is shown once the services are initialized.
     */
    @JvmField
    val flow: ConsentFlow = flow

    /**
     * allowReshow of the flow.
     */
    @JvmField
    val allowReshow: Boolean = allowReshow

    /**
     * canRepeat of the flow.
     */
    @JvmField
    val canRepeat: Boolean = canRepeat

    /**
     * Held strongly for as long as the task is kept.
     */
    @JvmField
    val uiContext: Activity = uiContext
}
