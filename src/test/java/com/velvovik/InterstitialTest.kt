/*
 * Runs the demo interstitial through load, show, click and close, and checks the recorded
 * callbacks and the price. The second test shows without a callback and expects an analytics log
 * line with event 9.
 */
package com.velvovik

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.ogury.ad.interstitial.ui.InterstitialActivity
import com.velvovik.internal.services.Services
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    @Test
    fun interstitialIsShownClickedAndClosed() {
        val manager = TestHost.initManager("demo")
        val events = Events()
        // Registering events as a load listener too puts "loaded Interstitial" at the head of the
        // list.
        manager.onAdLoadEvent.add(events)
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.showInterstitial(app, events)
        TestHost.waitFor { events.shown != null }
        val ad = TestHost.startedActivity(InterstitialActivity::class.java)
        // The content root's child at index 0 is clicked first and the one at index 1 second,
        // giving clicked and then closed.
        val root = ad.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        root.getChildAt(0).performClick()
        root.getChildAt(1).performClick()
        assertTrue(TestHost.waitFor { "closed" in events.list })
        assertEquals(listOf("loaded Interstitial", "shown", "clicked", "closed"), events.list)
        // The first unit of the waterfall gets no fill, so the ad comes from the second, at its floor.
        assertEquals(1.5, events.shown!!.cpm, 0.001)
    }

    @Test
    fun anAdShownWithoutCallbacksIsReported() {
        val manager = TestHost.initManager("demo")
        // Lowering the minimum log level lets the analytics message appear in ShadowLog.
        Services.minLogLevel = Log.VERBOSE
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        manager.showInterstitial(Robolectric.buildActivity(Activity::class.java).setup().get(), null)
        assertTrue(TestHost.waitFor { ShadowLog.getLogs().any { "Analytics" in it.msg && "\"event\":9" in it.msg } })
    }
}
