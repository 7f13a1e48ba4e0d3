/*
 * Wraps an Ogury banner view as a mediation banner ad. The constructor picks the view size from
 * the request, registers itself as the view's listener and starts loading with the request's bid
 * response right away. The request is kept only until the first load result: onSuccess or
 * onFailure is called once, then the reference is cleared so later callbacks cannot answer it
 * again. After that, impressions, clicks and show errors go through the inherited listener, and
 * createView returns the view built in init.
 */
package com.velvovik.adapters.ogury

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryBannerAdSize
import com.ogury.ad.OguryBannerAdView
import com.ogury.ad.OguryBannerAdViewListener
import com.ogury.ad.common.OguryMediation

class BannerAdapter(request: MediationBannerAdRequest, mediation: OguryMediation)
    : MediationAdBase(), MediationBannerAd, MediationAdLoader, OguryBannerAdViewListener {

    private var request: MediationBannerAdRequest? = null
    private val adView: OguryBannerAdView

    init {
        this.request = request
        // Size id 2 is the medium rectangle format
        val size = if (request.adSizeId == 2) {
            OguryBannerAdSize.MREC_300x250
        } else OguryBannerAdSize.SMALL_BANNER_320x50
        adView = OguryBannerAdView(request.context, request.unitId, size, mediation)
        // Registered before load so that no load result can arrive without a listener.
        adView.setListener(this)
        adView.layoutParams = request.createAdLayout()
        adView.load(request.bidResponse)
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        return adView
    }

    override fun destroy() {
        super.destroy()
        adView.destroy()
    }

    override fun onAdClosed(ad: OguryBannerAdView) {
    }

    override fun onAdImpression(ad: OguryBannerAdView) {
        listener?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryBannerAdView) {
        request?.onSuccess(this)
        request = null
    }

    override fun onAdClicked(ad: OguryBannerAdView) {
        listener?.onAdClicked(this)
    }

    override fun onAdError(ad: OguryBannerAdView, adError: OguryAdError) {
        // Only SHOW_ERROR goes to the display listener; every other error type is treated as a
        // load failure and answers the pending request, if one is still held.
        if (adError.type == OguryAdError.Type.SHOW_ERROR) {
            listener?.onAdFailedToShow(this, ErrorMapper.toAdError(adError))
        } else {
            request?.onFailure(ErrorMapper.toAdError(adError))
            request = null
        }
    }
}
