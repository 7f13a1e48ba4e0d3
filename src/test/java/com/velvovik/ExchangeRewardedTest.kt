/*
 * Covers the exchange rewarded format. One test runs a full show, advancing the looper's clock
 * past the display time before closing. It also checks that a pause and resume leave the WebView
 * alive and that closing destroys it. The other test parses a payload that must fail.
 */
package com.velvovik

import android.app.Activity
import android.os.Looper
import com.velvovik.adapters.exchange.ExchangePayload
import com.velvovik.adapters.exchange.PayloadLoader
import com.velvovik.exchange.sdk.rewarded.RewardedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.json.JSONException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExchangeRewardedTest {

    @Test
    fun exchangeRewardedAdRewardsAfterItsDisplayTime() {
        val manager = TestHost.initManager("exchange")
        val events = Events()
        manager.loadRewardedAd()
        assertTrue(TestHost.waitFor { manager.isRewardedAdReady })
        manager.showRewardedAd(Robolectric.buildActivity(Activity::class.java).setup().get(), events)
        val ad = openExchangeAd(RewardedActivity::class.java)
        assertTrue(TestHost.waitFor { events.shown != null })
        // Covered for a while (by the in-app browser of a click), the ad keeps its page until it closes.
        val webView = exchangeWebView(ad.get())
        ad.pause().resume()
        // At this point destroy must not have been called on the page.
        assertFalse(shadowOf(webView).wasDestroyCalled())
        // The reward and the Close control come after the display time, 15 s by default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // Closing only after 15 s lets complete be reported before closed.
        closeExchangeAd(ad)
        assertTrue(TestHost.waitFor { "closed" in events.list })
        assertEquals(listOf("shown", "complete", "closed"), events.list)
        // By the time closed is recorded, the WebView has been destroyed.
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun aPayloadWithoutAdMarkupFailsTheLoad() {
        // Both loader methods do nothing, because the test needs only the parse to fail.
        val loader = object : PayloadLoader {
            override fun loadAd(markup: String) = Unit
            override fun loadFromSignal(adm: String) = Unit
        }
        // An empty seatbid array gives no ad markup, and load must throw JSONException.
        assertThrows(JSONException::class.java) { ExchangePayload("""{"id":"1","seatbid":[]}""").load(loader) }
    }
}
