/*
 * Implements MediationManager in demo mode: isDemoAdMode is true, and every readiness, visibility
 * and isEnabled check reports false. The load, show, placement and app-return calls return without
 * acting. No state is shared between these calls, so they may be made in any order.
 */
package com.velvovik.internal.mediation

import android.app.Activity
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.base.CASEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager

internal class DemoMediationManager(
	override val managerID: String
) : MediationManager {

	override val isDemoAdMode: Boolean = true

	/**
	 * Only the load event, the last-page content and the impression listener hold real state; they
	 * are kept so that callers can register on them and read them back.
	 */
	override val onAdLoadEvent = CASEvent<AdLoadCallback>()

	/**
	 * Reports false for every ad type whatever setEnabled was given, because no enabled state is
	 * stored.
	 */
	override fun isEnabled(type: AdType): Boolean = false

	override fun setEnabled(type: AdType, value: Boolean) {

	}

	override var lastPageAdContent: LastPageAdContent? = null

	override var impressionListener: OnAdImpressionListener? = null

	override fun setPlacement(name: String?) {

	}

	override fun skipNextAppReturnAds() {

	}

	override fun enableAppReturnAds(callback: AdCallback) {

	}

	override fun disableAppReturnAds() {

	}

	override val isInterstitialReady: Boolean = false

	override fun loadInterstitial() {

	}

	override fun showInterstitial(activity: Activity, callback: AdCallback?) {

	}

	override val isRewardedAdReady: Boolean = false

	override fun loadRewardedAd() {

	}

	override fun showRewardedAd(activity: Activity, callback: AdCallback?) {

	}

	override val isFullscreenAdVisible: Boolean = false

}
