package com.velvovik.internal.threads

import android.os.Handler
import com.velvovik.sdk.base.CASJob

/**
 * A job whose `thread` field holds the handler it is posted on; subclasses clear it when they run,
 * so the task is active only while it waits.
 */
internal abstract class BackgroundTask : CASJob {

    @JvmField
    var thread: Handler? = null

    override var jobHandler: Handler?
        get() = thread
        set(value) {
            thread = value
        }

    override val isJobActive: Boolean
        get() = thread != null

    override fun cancelJob() {
        // Removes only a pending post on that handler; a run already in progress continues.
        thread?.removeCallbacks(this)
        thread = null
    }
}
