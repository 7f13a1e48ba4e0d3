package com.velvovik.internal

import android.util.Log
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug

internal object ErrorLogger {

    /**
     * Appends the stack trace of the error to the message and logs it through the logger.
     */
    fun logError(error: Throwable, message: StringBuilder, logger: DebugUnit, level: Int) {
        // The caller's builder is changed in place. The trace follows its text with no separator.
        message.append(Log.getStackTraceString(error))
        logger.debug(message.toString(), level)
    }
}
