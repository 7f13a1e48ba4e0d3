package com.velvovik.internal.mediation

import android.app.Activity
import com.velvovik.sdk.base.CASEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager

/**
 * A manager used in demo ad mode: every ad type reports disabled and not ready, and the load, show
 * and app-return calls do nothing.
 */
internal class DemoMediationManager(
	private val managerID: String
) : MediationManager {

	override fun getManagerID() = managerID

	override fun isDemoAdMode(): Boolean = true

	/**
	 * Only the load event and the last-page content hold real state; both are kept so that callers
	 * can register on them and read them back.
	 */
	override fun getOnAdLoadEvent(): CASEvent<*> = onAdLoadEvent

	private val onAdLoadEvent = CASEvent<Any>()

	/**
	 * Always false, and setEnabled ignores its value, so enabling a type has no effect here.
	 */
	override fun isEnabled(type: AdType): Boolean = false

	override fun setEnabled(type: AdType, value: Boolean) {

	}

	override fun getLastPageAdContent(): LastPageAdContent? = lastPageAdContent

	override fun setLastPageAdContent(content: LastPageAdContent?) {
		lastPageAdContent = content
	}

	private var lastPageAdContent: LastPageAdContent? = null

	override fun skipNextAppReturnAds() {

	}

	override fun enableAppReturnAds(callback: AdCallback) {

	}

	override fun disableAppReturnAds() {

	}

	override fun isInterstitialReady(): Boolean = false

	override fun loadInterstitial() {

	}

	override fun showInterstitial(activity: Activity, callback: AdCallback?) {

	}

	override fun isRewardedAdReady(): Boolean = false

	override fun loadRewardedAd() {

	}

	override fun showRewardedAd(activity: Activity, callback: AdCallback?) {

	}

	override fun isFullscreenAdVisible(): Boolean = false

}
