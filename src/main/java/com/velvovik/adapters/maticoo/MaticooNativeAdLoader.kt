/*
 * Loads a Maticoo native ad when the loader is built and exposes it as mediation native content.
 * On load, the title, description and call to action are copied into the content fields before the
 * request is told of success, so those fields are already filled when success is reported. Once
 * the mediation layer has rendered the content, onRenderedInView hands the view and its clickable
 * asset views to the SDK ad. Impressions and clicks then come back through the SDK callbacks to
 * the content's listener.
 */
package com.velvovik.adapters.maticoo

import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.maticoo.sdk.ad.AdListener
import com.maticoo.sdk.ad.NativeAd
import com.zmaticoo.sdk.flow.model.ComponentError

/**
 * Native ad for Maticoo: the texts are taken from the SDK ad once it loads, and the rendered view
 * is registered with the SDK, which reports the impression and clicks.
 */
class MaticooNativeAdLoader(
    request: MediationNativeAdRequest,
    localExtras: MutableMap<String, Any>
) : MediationNativeAdContent(), MediationAdLoader, AdListener {

    private val ad = NativeAd(request.context, request.unitId)
    /**
     * Cleared after the first result, so load success or failure is reported once.
     */
    private var request: MediationNativeAdRequest? = request

    init {
        ad.setAdListener(this)
        ad.loadAd(request.bidResponse, localExtras)
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        // Only the rendered view and the clickable views from the assets are passed on; the
        // container and listener go unused here.
        ad.registerView(view, assets.clickableViews)
    }

    override fun onAdLoaded() {
        headline = ad.title
        body = ad.description
        callToAction = ad.callToAction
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
