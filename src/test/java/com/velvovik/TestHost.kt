package com.velvovik

import adserver.AdServer
import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in ad server for one test class, and a wait that runs the main looper while the SDK's
 * worker threads answer.
 */
object TestHost {

    val server: AdServer by lazy {
        AdServer.start().also { System.setProperty("velvovik.config.url", it.url("/config/")) }
    }

    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        server
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }
}
