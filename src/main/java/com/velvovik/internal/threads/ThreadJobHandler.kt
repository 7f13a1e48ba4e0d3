/*
 * A handler that runs queued jobs through runJob, which logs failures and reposts repetitive jobs
 * that are still active. postJob runs or posts delays under 50 ms directly and returns null.
 * Longer delays are sent as messages that carry the delay in arg1, and the returned CASJob can
 * cancel them. dispatchMessage only runs message callbacks, so messages without a runnable do
 * nothing.
 */
package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.StringUtils
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.velvovik.sdk.base.CASRepetitiveJob

internal class ThreadJobHandler(looper: Looper) : Handler(looper) {
    override fun dispatchMessage(msg: Message) {
        msg.callback?.let { job -> runJob(msg.arg1, job) }
    }

    fun postJob(time: Int, runnable: Runnable): CASJob? {
        if (time < 50) {
            // A delay under 1 ms on this handler's own thread runs inline. Otherwise the job is
            // queued with no delay, so a delay of 30 runs at once rather than after 30 ms.
            if (time < 1 && looper === Looper.myLooper()) {
                runJob(0, runnable)
            } else {
                post(runnable)
            }
            return null
        }
        // A CASJob gets this handler as its jobHandler so that its cancelJob can remove the
        // message. Any other runnable is wrapped together with this handler.
        val job = if (runnable is CASJob) {
            runnable.jobHandler = this
            runnable
        } else {
            JobWrapper(runnable, this)
        }
        with(Message.obtain(this, runnable)) {
            arg1 = time
            try {
                // If the queue rejects the message or throws IllegalStateException, the result is
                // null, so callers never hold a handle to a job that was not queued.
                if (sendMessageAtTime(this, SystemClock.uptimeMillis() + time)) {
                    return job
                }
                Services.debug("Send job failed. See warnings for information", Log.ERROR)
            } catch (e: IllegalStateException) {
                Services.debug("Send job failed " + Log.getStackTraceString(e), Log.ERROR)
            }
        }
        return null
    }

    fun runJob(time: Int, runnable: Runnable) {
        runCatching {
            runnable.run()
            // The job is reposted with the same delay only when that delay exceeds 40 ms and the
            // job is still active after running. For example, a 1000 ms repetitive job repeats
            // every second until isJobActive turns false.
            if (time > 40 && runnable is CASRepetitiveJob && runnable.isJobActive) {
                postJob(time, runnable)
            }
        }.onFailure { error ->
            val thread = if (CASHandler.isMainThread) "UI" else "BG"
            ErrorLogger.logError(
                error,
                StringUtils.newBuilder("Exception in $thread thread", ' '),
                Services,
                Log.ERROR
            )
            // An OutOfMemoryError is swallowed after logging; any other error propagates to the
            // looper.
            if (error !is OutOfMemoryError) throw error
        }
    }
}
