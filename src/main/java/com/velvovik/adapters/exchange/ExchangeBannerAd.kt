/*
 * Wraps an exchange SDK BannerView as a mediation banner ad. loadAdUI picks an AdSize from the
 * requested size kind, builds the view with this object as its listener, keeps it in adView and
 * passes it to payload.load. The load result goes to the stored request through notifyLoadSuccess
 * or notifyLoadFailure, each of which then clears the request. createView returns the view built
 * by loadAdUI. Impressions and clicks are passed to the listener.
 */
package com.velvovik.adapters.exchange

import android.view.View
import com.velvovik.exchange.sdk.models.AdSize
import com.velvovik.exchange.sdk.views.BannerView
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import org.json.JSONException

internal class ExchangeBannerAd(
    request: MediationBannerAdRequest,
    private val payload: ExchangePayload
) : MediationAdBase(), MediationBannerAd, BannerView.Listener, MediationAdLoaderUI {

    private var request: MediationBannerAdRequest? = request
    private var adView: BannerView? = null

    /**
     * Throws a NullPointerException if called before loadAdUI or after destroy, since adView is
     * null then.
     */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View = adView!!

    override fun destroy() {
        super.destroy()
        // The view is destroyed on the main thread, but the field is cleared at once, so later
        // calls see null even before that runs; the posted block keeps the view that was there.
        val view = adView
        CASHandler.main {
            view?.destroy()
        }
        adView = null
    }

    override fun notifyLoadSuccess() {
        request?.onSuccess(this)
        // Clearing the request turns any later success or failure call into a no-op, so the
        // request gets one result at most.
        request = null
    }

    override fun notifyLoadFailure(e: Throwable) {
        request?.onFailure(ExchangeHelper.createError(e))
        request = null
    }

    @Throws(JSONException::class)
    override fun loadAdUI(request: MediationAdUnitRequest) {
        val bannerRequest = request.forBannerAd()
        // For example, kind 1 gives 728x90, and any kind other than 0, 1 or 2 falls back to
        // 300x50.
        val size = when (bannerRequest.adSize.kind) {
            2 -> AdSize.SIZE_300x250
            1 -> AdSize.SIZE_728x90
            0 -> AdSize.SIZE_320x50
            else -> AdSize.SIZE_300x50
        }
        val adView = BannerView(request.context, size, this)
        adView.layoutParams = bannerRequest.createAdLayout()
        // The view is stored before payload.load runs, so createView can return it once a load
        // callback arrives.
        this.adView = adView
        payload.load(adView)
    }

    override fun reportImpression() {
        listener?.onAdImpression(this)
    }

    override fun reportClick() {
        listener?.onAdClicked(this)
    }
}
