/*
 * Drives the banner view under Robolectric: a banner is created on a visible activity, given a
 * listener that records each callback as a string, loaded, and then judged by the order of those
 * strings. presentedBanner is the shared setup, also used by ExchangeBannerNativeTest, and returns
 * only once the presented callback has been recorded. Tests then click, advance the main looper's
 * clock, or simply wait before comparing the list. The manager is initialized for the CAS id
 * before the view is created, and the listener is set before load() so that the loaded callback is
 * captured.
 */
package com.velvovik

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.android.CASBannerView
import com.ogury.ad.OguryBannerAdView
import com.velvovik.sdk.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A banner of the manager of the CAS id, on a visible screen as an app shows it, once it is presented.
 */
fun presentedBanner(casId: String): Pair<CASBannerView, BannerTest.ViewEvents> {
    TestHost.initManager(casId)
    val activity = TestHost.visibleActivity()
    val events = BannerTest.ViewEvents()
    val banner = CASBannerView(activity)
    activity.setContentView(banner)
    banner.adListener = events
    banner.load()
    // The assertion fails the setup if waitFor gives false, so callers can rely on the banner
    // having been presented.
    assertTrue(TestHost.waitFor { "presented" in events.list })
    return banner to events
}

@RunWith(RobolectricTestRunner::class)
class BannerTest {

    /**
     * Records callbacks in arrival order; a failure carries its error message, so one assertEquals
     * can check the whole sequence.
     */
    class ViewEvents : AdViewListener {
        val list = ArrayList<String>()
        override fun onAdViewLoaded(view: CASBannerView) { list.add("loaded") }
        override fun onAdViewFailed(view: CASBannerView, error: AdError) { list.add("failed: ${error.message}") }
        override fun onAdViewClicked(view: CASBannerView) { list.add("clicked") }
        override fun onAdViewPresented(view: CASBannerView, info: AdStatusHandler) { list.add("presented") }
    }

    @Test
    fun bannerLoadsShowsAndRefreshes() {
        val (banner, events) = presentedBanner("demo")
        // The loaded ad is the banner's first child, an Ogury view, and its own first child
        // receives the click.
        val adView = banner.getChildAt(0) as OguryBannerAdView
        (adView.getChildAt(0)).performClick()
        assertTrue(TestHost.waitFor { "clicked" in events.list })
        assertEquals(listOf("loaded", "presented", "clicked"), events.list)

        // The banner refreshes after the default 30 seconds on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // Idling 31 s is one second past the refresh period; counting "loaded" entries tolerates
        // any events recorded after the second load.
        assertTrue(TestHost.waitFor { events.list.count { it == "loaded" } == 2 })
        // Reference inequality shows that the refresh put a new child view in place of the old
        // one.
        assertTrue(banner.getChildAt(0) !== adView)
    }

    @Test
    fun sizeThatNoUnitServesFails() {
        TestHost.initManager("demo")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.bannerSize, "MediumRectangle300x250").build()
        val banner = CASBannerView(activity, attrs)
        val events = ViewEvents()
        banner.adListener = events
        activity.setContentView(banner)
        banner.load()
        assertTrue(TestHost.waitFor { events.list.isNotEmpty() })
        assertEquals(listOf("failed: MREC Ad units not configured"), events.list)
    }

    @Test
    fun talmevexBannerIsPresentedOnce() {
        val (_, events) = presentedBanner("talmevex")
        // A condition that is never true makes waitFor(1_000) only let time pass, giving any
        // repeat presentation the chance to be recorded.
        TestHost.waitFor(1_000) { false }
        assertEquals(listOf("loaded", "presented"), events.list)
    }
}
