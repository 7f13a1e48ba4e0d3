/*
 * Checks that, with app return ads on, taking the only activity to the background and back shows
 * the loaded interstitial, which then closes.
 */
package com.velvovik

import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppReturnTest {

    @Test
    fun returnToAppShowsTheInterstitial() {
        val manager = TestHost.initManager("demo")
        val events = Events()
        manager.enableAppReturnAds(events)
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        val app = Robolectric.buildActivity(Activity::class.java).setup()
        // The stop and restart of the only activity are the app leaving and returning.
        app.pause().stop()
        app.restart().start().resume()
        assertTrue(TestHost.waitFor { events.shown != null })
        closeOguryAd()
        assertTrue(TestHost.waitFor { "closed" in events.list })
    }
}
