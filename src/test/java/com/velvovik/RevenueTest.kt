/*
 * Drives one manager of the "demo" config through an interstitial, a rewarded ad and a banner, all
 * sharing one impression listener. Each full-screen ad is loaded, awaited with TestHost.waitFor,
 * shown and then closed with the Ogury screen's Close button before the next one starts. The test
 * then checks the interstitial's paid revenue and the order, placement and depth of all three
 * impressions.
 */
package com.velvovik

import android.app.Activity
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.android.CASBannerView
import com.velvovik.sdk.OnAdImpressionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RevenueTest {

    @Test
    fun shownAdsReportRevenueAndImpressions() {
        val manager = TestHost.initManager("demo")
        val impressions = ArrayList<String>()
        // Format, placement and depth go into one string, so the final list comparison checks all
        // three fields and their order.
        val listener = OnAdImpressionListener { impressions.add("${it.format} ${it.placement} ${it.impressionDepth}") }
        manager.impressionListener = listener
        manager.setPlacement("level_end")
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        var paid: AdStatusHandler? = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.showInterstitial(activity, object : AdPaidCallback {
            override fun onAdRevenuePaid(ad: AdStatusHandler) { paid = ad }
        })
        closeOguryAd()
        assertTrue(TestHost.waitFor { paid != null })
        // The Ogury unit gives no price, so the impression is paid at its floor, an estimate.
        assertEquals(1.5, paid!!.cpm, 0.001)
        assertEquals(0, paid!!.priceAccuracy)
        assertEquals("Ogury", paid!!.network)

        val rewarded = Events()
        manager.loadRewardedAd()
        // Also waits until no full-screen ad is visible, so the rewarded show does not start while
        // the interstitial still counts as on screen.
        assertTrue(TestHost.waitFor { manager.isRewardedAdReady && !manager.isFullscreenAdVisible })
        manager.showRewardedAd(activity, rewarded)
        assertTrue(TestHost.waitFor { rewarded.shown != null })
        closeOguryAd()
        assertTrue(TestHost.waitFor { "closed" in rewarded.list })

        val screen = TestHost.visibleActivity()
        val banner = CASBannerView(screen)
        screen.setContentView(banner)
        banner.impressionListener = listener
        banner.setPlacement("menu")
        banner.load()
        // Depth rises across formats: 1, 2, then 3 for the banner.
        assertTrue(TestHost.waitFor { impressions.size == 3 })
        assertEquals(listOf("INTERSTITIAL level_end 1", "REWARDED level_end 2", "BANNER menu 3"), impressions)
    }
}
