package com.velvovik

import android.app.Activity
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RevenueTest {

    @Test
    fun shownAdReportsItsRevenue() {
        val manager = TestHost.initManager("demo")
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        var paid: AdStatusHandler? = null
        manager.showInterstitial(Robolectric.buildActivity(Activity::class.java).setup().get(),
            object : AdPaidCallback {
                override fun onAdRevenuePaid(ad: AdStatusHandler) { paid = ad }
            })
        TestHost.startedActivity(com.ogury.ad.interstitial.ui.InterstitialActivity::class.java)
        assertTrue(TestHost.waitFor { paid != null })
        // The Ogury unit gives no price, so the impression is paid at its floor, an estimate.
        assertEquals(1.5, paid!!.cpm, 0.001)
        assertEquals(0, paid!!.priceAccuracy)
        assertEquals("Ogury", paid!!.network)
    }
}
