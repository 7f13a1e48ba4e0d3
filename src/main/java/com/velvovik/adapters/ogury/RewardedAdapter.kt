/*
 * Adapts an Ogury rewarded ad to the mediation screen-ad contract, with the same load flow as the
 * interstitial adapter. Construction sets the listener, then either answers the request
 * immediately when the ad already reports loaded or loads with the bid response. The request is
 * answered at most once and then cleared. Showing is gated on isLoaded, and reward, close,
 * impression, click and show-error events are forwarded to the inherited listener.
 */
package com.velvovik.adapters.ogury

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryReward
import com.ogury.ad.OguryRewardedAd
import com.ogury.ad.OguryRewardedAdListener
import com.ogury.ad.common.OguryMediation

class RewardedAdapter(request: MediationRewardedAdRequest, mediation: OguryMediation)
    : MediationAdBase(), OguryRewardedAdListener, MediationScreenAd, MediationAdLoader {

    private val ad = OguryRewardedAd(request.context, request.unitId, mediation)
    private var request: MediationRewardedAdRequest? = null

    init {
        this.request = request
        ad.setListener(this)
        if (ad.isLoaded) {
            request.onSuccess(this)
            this.request = null
        } else ad.load(request.bidResponse)
    }

    /**
     * The reward's contents are ignored; only the fact that a reward was earned is passed on.
     */
    override fun onAdRewarded(rewardedAd: OguryRewardedAd, reward: OguryReward) {
        listener?.onUserEarnedReward(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        if (ad.isLoaded) {
            ad.show()
            // Reported right after show() is called, before any Ogury display callback.
            listener.onAdShowed(this)
        } else listener.onAdFailedToShow(this, AdError.NOT_READY)
    }

    override fun onAdClosed(ad: OguryRewardedAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdImpression(ad: OguryRewardedAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryRewardedAd) {
        request?.onSuccess(this)
        request = null
    }

    override fun onAdClicked(ad: OguryRewardedAd) {
        listener?.onAdClicked(this)
    }

    /**
     * Once the request has been cleared, a later non-show error is dropped rather than reported a
     * second time.
     */
    override fun onAdError(ad: OguryRewardedAd, adError: OguryAdError) {
        if (adError.type == OguryAdError.Type.SHOW_ERROR) {
            listener?.onAdFailedToShow(this, ErrorMapper.toAdError(adError))
        } else {
            request?.onFailure(ErrorMapper.toAdError(adError))
            request = null
        }

    }
}
