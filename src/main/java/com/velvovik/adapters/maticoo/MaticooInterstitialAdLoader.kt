/*
 * Loads a Maticoo interstitial as soon as the loader is built and adapts its callbacks to the
 * mediation contract. The constructor creates the SDK ad, makes this object its listener and
 * starts the load with the bid response and local extras. The first load result resolves the
 * request and drops it. Display callbacks then go to the listener held by the base class, while
 * showScreen reports a shown or not-ready result straight to the listener it is given.
 */
package com.velvovik.adapters.maticoo

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.maticoo.sdk.ad.InterstitialAd
import com.maticoo.sdk.ad.ScreenAdListener
import com.zmaticoo.sdk.flow.model.ComponentError

/**
 * Interstitial ad for Maticoo: it reports the load result to the request once, and show events to
 * the listener inherited from the base class.
 */
class MaticooInterstitialAdLoader(
    request: MediationInterstitialAdRequest,
    localExtras: MutableMap<String, Any>
) : MediationAdBase(), ScreenAdListener, MediationScreenAd, MediationAdLoader {

    private val ad = InterstitialAd(request.context, request.unitId)
    /**
     * Nullable so it can be cleared after the first result, which keeps success or failure from
     * being reported twice.
     */
    private var request: MediationInterstitialAdRequest? = request

    init {
        ad.setAdListener(this)
        ad.loadAd(request.bidResponse, localExtras)
    }

    override fun showScreen(listener: MediationAdListener) {
        // An ad that has not loaded, or is no longer ready, fails with NOT_READY and the SDK is
        // not asked to show it.
        if (ad.isReady) {
            ad.showAd()
            // onAdShowed is reported right after showAd is called, not on an SDK callback; the
            // impression arrives later through onAdDisplayed.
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

    override fun onAdClosed() {
        listener?.onAdDismissed(this)
    }
}
