package com.velvovik

import android.view.ViewGroup
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.ogury.ad.interstitial.ui.InterstitialActivity
import com.zmaticoo.sdk.flow.components.AdActivity

/**
 * Records the callbacks of screen ads as an app gets them.
 */
class Events : AdCallback, AdLoadCallback {
    val list = ArrayList<String>()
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
 * Closes the full-screen Ogury ad that was started last, with its Close button.
 */
fun closeOguryAd(): InterstitialActivity {
    val ad = TestHost.startedActivity(InterstitialActivity::class.java)
    val root = ad.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    root.getChildAt(1).performClick()
    return ad
}

/**
 * Closes the full-screen Maticoo ad that was started last, with its Close button.
 */
fun closeMaticooAd(): AdActivity {
    val ad = TestHost.startedActivity(AdActivity::class.java)
    val root = ad.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    root.getChildAt(1).performClick()
    return ad
}
