package com.velvovik

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.ogury.ad.interstitial.ui.InterstitialActivity
import com.zmaticoo.sdk.flow.components.AdActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Records the callbacks of screen ads as an app gets them.
 */
class Events : AdCallback, AdLoadCallback {
    /**
     * Callbacks in the order they came; tests compare the whole list, so any extra callback fails
     * them.
     */
    val list = ArrayList<String>()
    /**
     * The ad of the last onShown; tests read its network and price from it.
     */
    var shown: AdStatusHandler? = null
    override fun onShown(ad: AdStatusHandler) { shown = ad; list.add("shown") }
    override fun onShowFailed(message: String) { list.add("failed: $message") }
    override fun onClicked() { list.add("clicked") }
    override fun onComplete() { list.add("complete") }
    override fun onClosed() { list.add("closed") }
    override fun onAdLoaded(type: AdType) { list.add("loaded $type") }
    override fun onAdFailedToLoad(type: AdType, error: String?) { list.add("load failed $type: $error") }
}

/**
 * Closes the full-screen ad of the network's screen that was started last, with its Close button.
 */
fun <T : Activity> closeStartedAd(type: Class<T>): T {
    val ad = TestHost.startedActivity(type)
    // This relies on the network's layout: the content's first child is a group whose second child
    // is the Close control.
    val root = ad.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    root.getChildAt(1).performClick()
    return ad
}

fun closeOguryAd() = closeStartedAd(InterstitialActivity::class.java)

fun closeMaticooAd() = closeStartedAd(AdActivity::class.java)

/**
 * The exchange ad screen that was started last, created and resumed as the system would, with
 * its page loaded: Robolectric's WebView loads nothing, so the WebViewClient the SDK set is told
 * the page finished, as a WebView would tell it.
 */
fun <T : Activity> openExchangeAd(type: Class<T>): ActivityController<T> {
    // nextStartedActivity removes the intent it returns, so a second call gets the activity
    // started after it, or null.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertTrue("No activity started", intent != null && intent.component?.className == type.name)
    val controller = Robolectric.buildActivity(type, intent).setup()
    val webView = exchangeWebView(controller.get())
    // The page is taken to have been loaded with loadDataWithBaseURL; finishing reports that base
    // URL.
    shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadDataWithBaseURL.baseUrl)
    return controller
}

fun exchangeWebView(activity: Activity): WebView {
    val views = ArrayList<View>()
    fun collect(view: View) {
        if (view is WebView) views.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    collect(activity.window.decorView)
    // Exactly one WebView must be in the window, or single() throws.
    return views.single() as WebView
}

/**
 * A tap on the creative: its script calls mraid.open(url), which reaches the page's "casxBridge".
 */
fun clickExchangeAd(activity: Activity, url: String) {
    val bridge = shadowOf(exchangeWebView(activity)).getJavascriptInterface("casxBridge")
    // getMethod finds only public methods; isAccessible lets the call through when the bridge
    // class itself is not public.
    bridge.javaClass.getMethod("open", String::class.java).apply { isAccessible = true }.invoke(bridge, url)
}

/**
 * Taps the Close control of the exchange ad's screen, which then finishes as the system would.
 */
fun closeExchangeAd(controller: ActivityController<out Activity>) {
    val found = ArrayList<View>()
    // The Close control is found by its content description; there must be exactly one.
    controller.get().window.decorView.findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    val close = found.single()
    assertTrue("Close is not offered", close.visibility == View.VISIBLE)
    close.performClick()
    // The tap must finish the screen; the lifecycle is then driven down, as Robolectric does not
    // destroy a finished activity.
    assertTrue(controller.get().isFinishing)
    controller.pause().stop().destroy()
}

/**
 * Loads and shows the exchange's VAST video interstitial of the "exchange-video" config. Robolectric
 * plays no media: the host's MediaPlayer is told the length of the video file, as a device learns
 * it from the file.
 */
fun showExchangeVideo(events: Events): ActivityController<com.velvovik.exchange.sdk.interstitial.InterstitialActivity> {
    // Registered before the show, for the exact URL the VAST names: 10_000 ms matches its 00:00:10
    // duration, and 0 is the preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestHost.server.url("/media/ad.mp4")),
        ShadowMediaPlayer.MediaInfo(10_000, 0))
    val manager = TestHost.initManager("exchange-video")
    manager.loadInterstitial()
    assertTrue(TestHost.waitFor { manager.isInterstitialReady })
    manager.showInterstitial(Robolectric.buildActivity(Activity::class.java).setup().get(), events)
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val ad = Robolectric.buildActivity(com.velvovik.exchange.sdk.interstitial.InterstitialActivity::class.java, intent).setup()
    assertTrue(TestHost.waitFor { events.shown != null })
    return ad
}

/**
 * The tracking calls of the exchange's creatives that the stand-in server got (not the bid notices):
 * each event with its query.
 */
fun trackedEvents(): Map<String, String> = TestHost.server.notices.toList()
    .map { it.substringBefore(' ') to it.substringAfter(' ') }
    .filter { it.first !in setOf("win", "bill", "loss") }
    .toMap()
