/*
 * Loads, shows and closes an interstitial from the maticoo config, and checks the callback order
 * and that the shown info names the Maticoo network.
 */
package com.velvovik

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaticooInterstitialTest {

    @Test
    fun interstitialOfAMaticooUnitIsShownAndClosed() {
        val manager = TestHost.initManager("maticoo")
        val events = Events()
        manager.onAdLoadEvent.add(events)
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.showInterstitial(app, events)
        // This wait is not asserted; the list check below catches a missing shown.
        TestHost.waitFor { events.shown != null }
        closeMaticooAd()
        assertTrue(TestHost.waitFor { "closed" in events.list })
        assertEquals(listOf("loaded Interstitial", "shown", "closed"), events.list)
        // The !! fails the test if no shown info was recorded.
        assertEquals("Maticoo", events.shown!!.network)
    }
}
