/*
 * Exercises the exchange's banner and native formats. The banner test reuses presentedBanner,
 * clicks the exchange view, checks that the in-app browser starts, and checks that destroying the
 * banner destroys its WebView. The native test builds a request directly through MainSettings,
 * giving it the exchange source, a unit id and a bid response read from the test server. It loads
 * the request with a callback kept in a field, checks the ad's text and image assets, renders the
 * ad into a view tree, and records listener calls through a dynamic proxy.
 */
package com.velvovik

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.cleversolutions.ads.AdError
import com.velvovik.exchange.sdk.utils.browser.CASXBrowserActivity
import com.velvovik.exchange.sdk.views.BannerView
import com.velvovik.internal.main.MainSettings
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdSourceCode
import com.velvovik.sdk.nativead.NativeAdAssetViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ExchangeBannerNativeTest {

    @Test
    fun exchangeBannerShowsAndReportsItsImpressionAndClick() {
        // The impression comes once the banner has been on screen for a second.
        val (banner, events) = presentedBanner("exchange")
        // The banner was built on the visible activity, so its context is that Activity.
        val activity = banner.context as Activity
        // Once presented, the exchange's BannerView is the banner's first child.
        assertTrue(banner.getChildAt(0) is BannerView)
        clickExchangeAd(activity, "https://advertiser.example/offer")
        assertTrue(TestHost.waitFor { "clicked" in events.list })
        assertEquals(listOf("loaded", "presented", "clicked"), events.list)
        TestHost.startedActivity(CASXBrowserActivity::class.java)
        // Destroying the banner releases the creative: its OMID session ends and its WebView is destroyed.
        val webView = exchangeWebView(activity)
        banner.destroy()
        assertTrue(TestHost.waitFor { shadowOf(webView).wasDestroyCalled() })
    }

    /**
     * Set by the callback on success; the test polls it.
     */
    private var loaded: MediationAd? = null

    // The request holds its callback weakly, so the test holds it.
    private val callback = object : MediationAdLoadCallback {
        override val logTag = "Native test"
        override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {}
        override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) { loaded = ad }
        // Any load failure fails the test at once, with the error's message.
        override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) { fail(error.message) }
    }

    @Test
    fun exchangeNativeAdFillsItsViewsAndCallsItsTrackers() {
        TestHost.initManager("exchange")
        // The tree has no app-facing native loader: the unit is loaded as the core loads it, with
        // the bid the exchange answers for a native imp, the stand-in server's native ad.
        val request = MainSettings.createRequest("exchange", AdFormat.NATIVE)
        request.setSource(AdSourceCode.CAS_EXCHANGE)
        request.unitId = "exchange-native-1"
        // readText fetches the body of /native from the test server synchronously, before the load
        // starts.
        request.bidResponse = URL(TestHost.server.url("/native")).readText()
        request.initAndLoadAd(callback)
        assertTrue(TestHost.waitFor { loaded != null })
        val ad = loaded as MediationNativeAdContent
        assertEquals("Stand-in native ad", ad.headline)
        assertEquals("An ad of the stand-in server", ad.body)
        assertEquals("Open", ad.callToAction)
        assertEquals(TestHost.server.url("/media/image.png"), ad.mediaImageUri.toString())

        val activity = TestHost.visibleActivity()
        val container = FrameLayout(activity)
        val view = FrameLayout(activity)
        val cta = Button(activity)
        val media = FrameLayout(activity)
        view.addView(cta)
        view.addView(media)
        container.addView(view)
        activity.setContentView(container)
        // Only the button is listed as clickable, and the media frame serves as the media view.
        val assets = object : NativeAdAssetViews {
            override val clickableViews = mutableListOf<View>(cta)
            override val mediaView: View = media
        }
        val events = ArrayList<String>()
        // The proxy appends each called method's name and returns null, keeping the order of every
        // listener call without implementing the interface.
        val listener = Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(MediationAdListener::class.java)) { _, method, _ -> events.add(method.name); null
        } as MediationAdListener
        ad.listener = listener
        ad.onRenderedInView(view, container, assets, listener)
        assertTrue(TestHost.waitFor { "onAdImpression" in events })
        media.performClick()
        // Exactly these two calls in this order; any other listener call would fail the test.
        assertEquals(listOf("onAdImpression", "onAdClicked"), events)
        // The click tracker is awaited; the impression tracker is checked afterwards without
        // waiting.
        assertTrue(TestHost.waitFor { "native-click" in trackedEvents() })
        assertTrue("native-impression" in trackedEvents())
    }
}
