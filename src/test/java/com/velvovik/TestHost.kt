package com.velvovik

import adserver.AdServer
import android.app.Activity
import android.os.Looper
import android.view.View
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The stand-in ad server for one test class, and a wait that runs the main looper while the SDK's
 * worker threads answer.
 */
object TestHost {

    /**
     * Lazy: the first use starts the server and sets the config URL property, which must be set
     * before the SDK reads it.
     */
    val server: AdServer by lazy {
        if (System.getenv("SDK_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out
            com.velvovik.internal.services.Services.minLogLevel = 2
        }
        // The port is free-chosen at start, so the config URL is known only here.
        AdServer.start().also { System.setProperty("velvovik.config.url", it.url("/config/")) }
    }

    fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
        // Touched to start the server before any wait, even when no test used it yet.
        server
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // idleFor runs the main looper's tasks due within 10 ms; the sleep gives the worker
            // threads real time. 20_000 ms allows at most about 1000 checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            if (done()) return true
            Thread.sleep(10)
        }
        // Gives false instead of throwing; callers assert on it where it matters.
        return false
    }

    /**
     * A manager of the CAS id, built as an app builds it and initialized by the stand-in server.
     */
    fun initManager(casId: String): MediationManager {
        var initialized = false
        val manager = CAS.buildManager().withCasId(casId)
            .withCompletionListener { initialized = true }
            .build(RuntimeEnvironment.getApplication())
        assertTrue(waitFor { initialized })
        return manager
    }

    /**
     * The activity the SDK or a network started last, created and resumed as the system would.
     */
    fun <T : Activity> startedActivity(type: Class<T>): T {
        // The intent is removed from the queue, so each call takes the next activity started.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue("No activity started", intent != null && intent.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * An activity resumed with its window visible, as the window manager makes it on a device.
     */
    fun visibleActivity(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The visibility is set on the window's hidden attach info by reflection.
        val attachInfo = ReflectionHelpers.getField<Any>(activity.window.decorView, "mAttachInfo")
        ReflectionHelpers.setField(attachInfo, "mWindowVisibility", View.VISIBLE)
        return activity
    }
}
