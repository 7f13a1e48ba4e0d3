/*
 * Loads a Maticoo banner for a mediation request and reports the load result once, to the banner
 * request given to the constructor. loadAdUI builds the SDK BannerAd, makes this object its
 * listener, sets its layout from the request and starts the load with the bid response and local
 * extras. The SDK callbacks then resolve the request or pass impressions and clicks to the
 * listener held by the base class. createView returns the view that loadAdUI stored, so it has to
 * run after loadAdUI.
 */
package com.velvovik.adapters.maticoo

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.maticoo.sdk.ad.AdListener
import com.maticoo.sdk.ad.BannerAd
import com.zmaticoo.sdk.flow.model.ComponentError

/**
 * Banner ad for Maticoo; the view is created and loaded on the main thread in loadAdUI, and
 * createView only returns that view.
 */
class MaticooBannerAdLoader(
    request: MediationBannerAdRequest,
    private val localExtras: MutableMap<String, Any>
) : MediationAdBase(), MediationBannerAd, MediationAdLoaderUI, AdListener {

    /**
     * Cleared after the first load result, so a second onAdLoaded or onAdLoadFailed reports
     * nothing.
     */
    private var request: MediationBannerAdRequest? = request
    private var adView: BannerAd? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        val bannerRequest = request.forBannerAd()
        // The listener and layout are set before loadAd, so the view is fully prepared when the
        // load starts.
        val adView = BannerAd(request.context, request.unitId)
        adView.setAdListener(this)
        adView.layoutParams = bannerRequest.createAdLayout()
        // Stored before the load starts, so createView finds the view once the request has been
        // told of success.
        this.adView = adView
        adView.loadAd(request.bidResponse, localExtras)
    }

    /**
     * Throws if loadAdUI has not run or if destroy has already cleared the view.
     */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View = adView!!

    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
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

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }
}
