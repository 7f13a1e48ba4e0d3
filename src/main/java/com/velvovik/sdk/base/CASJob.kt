package com.velvovik.sdk.base

import android.os.Handler

/**
 * A job posted with a delay through CASHandler, which can be cancelled until it runs.
 */
interface CASJob : Runnable {

    /**
     * The handler the job is posted on, set by the handler when the job is posted.
     */
    var jobHandler: Handler?

    val isJobActive: Boolean

    /**
     * Cancels the job on jobHandler if it is still pending.
     */
    fun cancelJob()
}
