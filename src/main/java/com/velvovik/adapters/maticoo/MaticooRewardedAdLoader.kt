/*
 * Loads a Maticoo rewarded ad as soon as the loader is built and maps its callbacks to the
 * mediation contract. The SDK ad is created, given this object as its listener and loaded with the
 * bid response and local extras in init. The first load result resolves and drops the request.
 * showScreen checks readiness and reports shown or NOT_READY to the listener passed in, while
 * impression, display failure, click, reward and close callbacks reach the base class's listener.
 */
package com.velvovik.adapters.maticoo

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.maticoo.sdk.ad.RewardedAd
import com.maticoo.sdk.ad.RewardedAdListener
import com.zmaticoo.sdk.flow.model.ComponentError

/**
 * Rewarded ad for Maticoo; it follows the interstitial's lifecycle, plus the reward callback.
 */
class MaticooRewardedAdLoader(
    request: MediationRewardedAdRequest,
    localExtras: MutableMap<String, Any>
) : MediationAdBase(), RewardedAdListener, MediationScreenAd, MediationAdLoader {

    private val ad = RewardedAd(request.context, request.unitId)
    /**
     * Cleared after the first result, so the request hears of success or failure once.
     */
    private var request: MediationRewardedAdRequest? = request

    init {
        ad.setAdListener(this)
        ad.loadAd(request.bidResponse, localExtras)
    }

    override fun showScreen(listener: MediationAdListener) {
        // An ad not ready to show fails with NOT_READY, and showAd is not called.
        if (ad.isReady) {
            ad.showAd()
            // Reported as shown as soon as showAd returns, without waiting for an SDK display
            // callback.
            listener.onAdShowed(this)
        } else listener.onAdFailedToShow(this, AdError.NOT_READY)
    }

    override fun onAdLoaded() {
        request?.onSuccess(this)
        request = null
    }

    override fun onAdLoadFailed(error: ComponentError) {
        request?.onFailure(MaticooErrorMapper.toAdError(error))
        request = null
    }

    override fun onAdDisplayed() {
        listener?.onAdImpression(this)
    }

    override fun onAdDisplayFailed(error: ComponentError) {
        listener?.onAdFailedToShow(this, MaticooErrorMapper.toAdError(error))
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onUserRewarded() {
        listener?.onUserEarnedReward(this)
    }

    override fun onAdClosed() {
        listener?.onAdDismissed(this)
    }
}
