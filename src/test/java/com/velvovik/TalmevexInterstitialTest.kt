/*
 * Covers Talmevex interstitials shown through ContainerActivity, from load through click and
 * close. It also checks ContainerActivity's own behaviour when it is started with nothing to show.
 */
package com.velvovik

import android.app.Activity
import android.view.ViewGroup
import com.talmevex.adsdk.api.base.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class TalmevexInterstitialTest {

    @Test
    fun interstitialIsShownThroughContainerActivity() {
        val manager = TestHost.initManager("talmevex")
        val events = Events()
        // Registered for load events too, so "loaded Interstitial" heads the list.
        manager.onAdLoadEvent.add(events)
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.showInterstitial(app, events)
        // Not asserted: the wait only lets onShown arrive before the screen is read.
        TestHost.waitFor { events.shown != null }
        val ad = TestHost.startedActivity(ContainerActivity::class.java)
        val root = ad.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // In the ad's root layout the first child takes the click and the second closes the
        // screen, and they are clicked in that order.
        root.getChildAt(0).performClick()
        root.getChildAt(1).performClick()
        assertTrue(TestHost.waitFor { "closed" in events.list })
        assertEquals(listOf("loaded Interstitial", "shown", "clicked", "closed"), events.list)
        // The first unit gets no fill, so the ad comes from the second, at its floor.
        assertEquals(2.0, events.shown!!.cpm, 0.001)
    }

    @Test
    fun containerActivityWithoutAnImplFinishes() {
        // Built from a bare intent, so no impl reaches the activity and it must finish during
        // create.
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).create().get()
        // The platform checks, as Robolectric does not, that Activity.onCreate was called.
        assertTrue(ReflectionHelpers.getField<Boolean>(activity, "mCalled"))
        assertTrue(activity.isFinishing)
    }
}
