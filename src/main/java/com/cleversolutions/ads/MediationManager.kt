package com.cleversolutions.ads

import android.app.Activity
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.base.CASEvent

interface MediationManager {
    val managerID: String

    /**
     * Load events of the interstitial and rewarded ads of this manager.
     */
    val onAdLoadEvent: CASEvent<AdLoadCallback>

    /**
     * Null means no last page ad; content with an empty URL is not applied.
     */
    var lastPageAdContent: LastPageAdContent?

    val isDemoAdMode: Boolean

    val isFullscreenAdVisible: Boolean

    val isInterstitialReady: Boolean

    val isRewardedAdReady: Boolean

    /**
     * Told of each impression of the interstitial and rewarded ads of this manager.
     */
    var impressionListener: OnAdImpressionListener?

    /**
     * Names the placement of the interstitial and rewarded ads of this manager.
     */
    fun setPlacement(name: String?)

    fun isEnabled(type: AdType): Boolean

    fun setEnabled(type: AdType, value: Boolean)

    /**
     * Shows an interstitial ad each time the user returns to the app.
     */
    fun enableAppReturnAds(callback: AdCallback)

    fun disableAppReturnAds()

    fun skipNextAppReturnAds()

    fun loadInterstitial()

    fun loadRewardedAd()

    /**
     * The callback may be null when the caller needs no show events.
     */
    fun showInterstitial(activity: Activity, callback: AdCallback?)

    fun showRewardedAd(activity: Activity, callback: AdCallback?)
}
