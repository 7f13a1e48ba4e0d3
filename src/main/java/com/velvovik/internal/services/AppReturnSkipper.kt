package com.velvovik.internal.services

import android.app.Activity
import android.util.Log
import com.velvovik.internal.content.screen.ScreenAdController
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import java.lang.ref.WeakReference

/**
 * Return-to-app ads: when the app comes back from the background, the first controller with auto
 * show enabled shows its ad, unless the app asked to skip it or an ad closed moments ago.
 */
internal class AppReturnSkipper : DebugUnit {

    val lock = Any()
    val screens = ArrayDeque<WeakReference<ScreenAdController>>()

    /**
     * Epoch ms before which a return shows nothing.
     */
    @Volatile
    var skipUntil = 0L

    @Volatile
    var skipNext = false

    override val logTag: String
        get() = "App Return"

    fun onAppReturn(activity: Activity) {
        val controller = synchronized(lock) {
            // The first controller still alive wins; collected references are skipped, not
            // removed.
            screens.firstNotNullOfOrNull { it.get() }
        } ?: return
        // The skip is consumed only when a controller exists to show; with none it stays for the
        // next return.
        if (skipNext) {
            skipNext = false
            debug("Skipped once by the app", Log.DEBUG)
            return
        }
        if (System.currentTimeMillis() < skipUntil) {
            debug("Skipped after a recent ad", Log.DEBUG)
            return
        }
        controller.setAdCallback(controller.legacyCallback)
        controller.show(activity, true)
    }
}
