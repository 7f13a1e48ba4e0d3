/*
 * Sets a 60-second interstitial interval before initializing, then shows and closes one
 * interstitial. It then shows another at once and checks that this second show fails with the
 * interval message.
 */
package com.velvovik

import android.app.Activity
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntervalTest {

    @Test
    fun intervalBlocksAnEarlyShow() {
        CAS.settings.interstitialInterval = 60
        val manager = TestHost.initManager("demo")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val first = Events()
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        manager.showInterstitial(activity, first)
        assertTrue(TestHost.waitFor { first.shown != null })
        // The first ad is closed, and its closed callback is awaited, before the second show.
        closeOguryAd()
        assertTrue(TestHost.waitFor { "closed" in first.list })

        val second = Events()
        manager.loadInterstitial()
        // The second show is called without waiting for readiness; only the failure message is
        // expected.
        manager.showInterstitial(activity, second)
        assertTrue(TestHost.waitFor { second.list.isNotEmpty() })
        assertEquals(listOf("failed: Interval between impressions has not passed"), second.list)
    }
}
