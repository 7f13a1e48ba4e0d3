/*
 * Adapts an Ogury interstitial to the mediation screen-ad contract. Construction registers the
 * adapter as the ad's listener, then either reports success at once if the ad already says it is
 * loaded or starts a load with the bid response. The stored request is answered once, whether from
 * init, onAdLoaded or a non-show error, and is then set to null. showScreen checks readiness
 * itself, while close, impression, click and show-error callbacks are forwarded through the
 * inherited listener.
 */
package com.velvovik.adapters.ogury

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener
import com.ogury.ad.common.OguryMediation

class InterstitialAdapter(request: MediationInterstitialAdRequest, mediation: OguryMediation)
    : MediationAdBase(), OguryInterstitialAdListener, MediationScreenAd, MediationAdLoader {

    private val ad = OguryInterstitialAd(request.context, request.unitId, mediation)
    private var request: MediationInterstitialAdRequest? = null

    init {
        this.request = request
        ad.setListener(this)
        // If the ad already reports loaded, no load call is made and success is reported before
        // the constructor returns.
        if (ad.isLoaded) {
            request.onSuccess(this)
            this.request = null
        } else ad.load(request.bidResponse)
    }

    override fun showScreen(listener: MediationAdListener) {
        if (ad.isLoaded) {
            ad.show()
            // onAdShowed is sent as soon as show() returns, not from an Ogury callback.
            listener.onAdShowed(this)
        } else listener.onAdFailedToShow(this, AdError.NOT_READY)
    }

    override fun onAdClosed(ad: OguryInterstitialAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdImpression(ad: OguryInterstitialAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryInterstitialAd) {
        request?.onSuccess(this)
        request = null
    }

    override fun onAdClicked(ad: OguryInterstitialAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdError(ad: OguryInterstitialAd, adError: OguryAdError) {
        if (adError.type == OguryAdError.Type.SHOW_ERROR) {
            listener?.onAdFailedToShow(this, ErrorMapper.toAdError(adError))
        } else {
            request?.onFailure(ErrorMapper.toAdError(adError))
            request = null
        }
    }
}
