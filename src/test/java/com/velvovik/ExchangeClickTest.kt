/*
 * Shows an exchange interstitial through the manager, clicks the ad, and checks that the in-app
 * browser starts and loads the clicked URL.
 */
package com.velvovik

import android.app.Activity
import com.velvovik.exchange.sdk.interstitial.InterstitialActivity
import com.velvovik.exchange.sdk.utils.browser.CASXBrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExchangeClickTest {

    @Test
    fun clickOpensTheInAppBrowser() {
        val manager = TestHost.initManager("exchange")
        val events = Events()
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        // A freshly set-up activity hosts the show call.
        manager.showInterstitial(Robolectric.buildActivity(Activity::class.java).setup().get(), events)
        val ad = openExchangeAd(InterstitialActivity::class.java)
        assertTrue(TestHost.waitFor { events.shown != null })
        // The same URL is checked below as the one the browser loads.
        clickExchangeAd(ad.get(), "https://advertiser.example/offer")
        assertTrue(TestHost.waitFor { "clicked" in events.list })
        val browser = TestHost.startedActivity(CASXBrowserActivity::class.java)
        // lastLoadedUrl of the browser's WebView must equal the URL that was clicked.
        assertEquals("https://advertiser.example/offer", shadowOf(exchangeWebView(browser)).lastLoadedUrl)
    }
}
