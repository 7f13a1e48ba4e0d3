/*
 * Adapts the exchange SDK rewarded ad to the mediation screen-ad contract. Loading starts during
 * construction. SDK reward, dismiss, click and impression callbacks are forwarded to the mediation
 * listener, and load success or failure is reported to the request at most once.
 */
package com.velvovik.adapters.exchange

import com.velvovik.exchange.sdk.rewarded.RewardedAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd

internal class ExchangeRewardedAd(
    request: MediationRewardedAdRequest,
    payload: ExchangePayload
) : MediationAdBase(), MediationScreenAd, RewardedAd.Callback, MediationAdLoader {

    private var rewardedAd = RewardedAd(request.context, this)
    /**
     * Nullable so that onAdSuccess and onError can drop it after answering the request once.
     */
    private var request: MediationRewardedAdRequest? = request

    init {
        // Parse errors and payloads without markup throw here and take the same path as an SDK
        // error.
        try {
            payload.load(rewardedAd)
        } catch (t: Throwable) {
            onError(t)
        }
    }

    override fun destroy() {
        super.destroy()
        rewardedAd.destroy()
    }

    override fun showScreen(listener: MediationAdListener) {
        rewardedAd.show()
    }

    override fun onUserEarnedReward() {
        listener?.onUserEarnedReward(this)
    }

    override fun onDismissed() {
        listener?.onAdDismissed(this)
    }

    override fun onClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdSuccess() {
        request?.onSuccess(this)
        request = null
    }

    override fun onImpression() {
        listener?.onAdImpression(this)
    }

    override fun onError(e: Throwable) {
        request?.onFailure(ExchangeHelper.createError(e))
        request = null
        // After the request has been answered, later errors reach only the listener, as a show
        // failure.
        listener?.onAdFailedToShow(this, ExchangeHelper.createError(e))
    }
}
