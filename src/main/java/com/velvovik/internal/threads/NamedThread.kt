/*
 * A thread that runs its runnable under a fixed name and logs any uncaught error with that name.
 * An OutOfMemoryError is logged and swallowed; every other error is rethrown after logging.
 */
package com.velvovik.internal.threads

import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.StringUtils
import com.velvovik.internal.services.Services

/**
 * A stack size of 0 leaves the stack size to the platform default.
 */
internal class NamedThread(
    runnable: Runnable,
    val threadName: String,
    group: ThreadGroup?
) : Thread(
    group,
    runnable,
    threadName,
    0L
) {
    override fun run() {
        try {
            super.run()
        } catch (error: Throwable) {
            ErrorLogger.logError(
                error,
                StringUtils.newBuilder("Exception in $threadName thread", ' '),
                Services,
                Log.ERROR
            )
            if (error !is OutOfMemoryError) throw error
        }
    }
}
