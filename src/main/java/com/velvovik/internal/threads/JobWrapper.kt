package com.velvovik.internal.threads

import android.os.Handler
import com.velvovik.sdk.base.CASJob

/**
 * Handle of a plain runnable posted with a delay, so that it can be cancelled.
 */
internal class JobWrapper(
    private val runnable: Runnable,
    handler: ThreadJobHandler
) : CASJob {

    override var jobHandler: Handler? = handler

    override val isJobActive: Boolean
        get() = jobHandler != null

    override fun cancelJob() {
        jobHandler?.removeCallbacks(runnable)
        jobHandler = null
    }

    override fun run() {
        // Cleared before running, so the job reads as inactive while it runs, and a cancel from
        // inside it removes nothing.
        jobHandler = null
        runnable.run()
    }
}
