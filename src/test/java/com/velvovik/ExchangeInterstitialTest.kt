/*
 * Loads an exchange interstitial, shows it on a fresh activity, closes it, and checks that the
 * listener sees exactly shown and then closed.
 */
package com.velvovik

import android.app.Activity
import com.velvovik.exchange.sdk.interstitial.InterstitialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExchangeInterstitialTest {

    @Test
    fun exchangeInterstitialIsShownAndClosed() {
        val manager = TestHost.initManager("exchange")
        val events = Events()
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        // Show is called only after the ready flag is set.
        manager.showInterstitial(Robolectric.buildActivity(Activity::class.java).setup().get(), events)
        val ad = openExchangeAd(InterstitialActivity::class.java)
        assertTrue(TestHost.waitFor { events.shown != null })
        closeExchangeAd(ad)
        assertTrue(TestHost.waitFor { "closed" in events.list })
        // Comparing the whole list rejects any extra callback, such as a click.
        assertEquals(listOf("shown", "closed"), events.list)
    }
}
