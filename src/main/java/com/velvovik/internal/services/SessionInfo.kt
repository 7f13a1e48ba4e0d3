package com.velvovik.internal.services

import android.os.SystemClock

/**
 * Time the app has spent in the foreground since the SDK started.
 */
internal class SessionInfo {

    /**
     * Milliseconds of the finished foreground spans.
     */
    @Volatile
    var accumulatedTime = 0L

    /**
     * elapsedRealtime when the running span began, 0 while the app is in the background.
     */
    @Volatile
    var startTime = 0L

    val isActive: Boolean
        get() = startTime != 0L

    fun resume() {
        // At least 1, because 0 marks a paused session; a second resume keeps the running span.
        if (startTime == 0L) startTime = SystemClock.elapsedRealtime().coerceAtLeast(1L)
    }

    fun pause() {
        val start = startTime
        if (start != 0L) {
            // E.g. a span started at 5000 and paused at 8000 adds 3000 ms.
            accumulatedTime += SystemClock.elapsedRealtime() - start
            startTime = 0L
        }
    }
}
