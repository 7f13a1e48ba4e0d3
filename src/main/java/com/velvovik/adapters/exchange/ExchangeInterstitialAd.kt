/*
 * Adapts the exchange SDK interstitial to the mediation screen-ad contract. Loading of the payload
 * starts during construction. SDK click, show and close callbacks are forwarded to the mediation
 * listener. Load success or failure is reported to the request at most once, because the request
 * reference is cleared after the first answer.
 */
package com.velvovik.adapters.exchange

import com.velvovik.exchange.sdk.interstitial.InterstitialAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationScreenAd

internal class ExchangeInterstitialAd(
    request: MediationInterstitialAdRequest,
    payload: ExchangePayload
) : MediationAdBase(), MediationScreenAd, InterstitialAd.Callback, MediationAdLoader {

    private var interstitialAd = InterstitialAd(request.context, this)
    /**
     * Nullable so that onLoaded and onFailed can drop it after answering and never report twice.
     */
    private var request: MediationInterstitialAdRequest? = request

    init {
        // A payload that can't be parsed or carries no markup throws here and goes through
        // onFailed, the same path as an SDK failure.
        try {
            payload.load(interstitialAd)
        } catch (t: Throwable) {
            onFailed(t)
        }
    }

    override fun destroy() {
        super.destroy()
        interstitialAd.destroy()
    }

    override fun showScreen(listener: MediationAdListener) {
        interstitialAd.show()
    }

    override fun onClicked() {
        listener?.onAdClicked(this)
    }

    override fun onShown() {
        listener?.onAdImpression(this)
    }

    override fun onClosed() {
        listener?.onAdDismissed(this)
    }

    override fun onLoaded() {
        request?.onSuccess(this)
        request = null
    }

    override fun onFailed(e: Throwable) {
        request?.onFailure(ExchangeHelper.createError(e))
        request = null
        // Once the request has been answered, a later failure reaches only the listener, as a show
        // failure.
        listener?.onAdFailedToShow(this, ExchangeHelper.createError(e))
    }
}
