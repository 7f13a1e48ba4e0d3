/*
 * Loads a Bigo splash ad for a mediation screen request as soon as the object is built. The init
 * block builds a slot request with the app's logo and name, attaches the bid response when there
 * is one, and starts loading with this object as the load listener. wrapAd and notifySuccess give
 * the base type the wrapper to build around a loaded SplashAd and report it as a screen-ad
 * success.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

internal class BigoSplashAd(
    request: MediationScreenAdRequest
) : BigoAdBase<SplashAd, BigoSplashAdWrapper>(request) {

    init {
        val adRequest = SplashAdRequest.Builder()
            .withSlotId(request.unitId)
            .withAppLogo(request.context.applicationInfo.logo)
            .withAppName(request.targeting.appName)
        // A null or empty bid response leaves this as a plain slot load with no bid attached.
        if (request.bidResponse?.isNotEmpty() == true) {
            adRequest.withBid(request.bidResponse)
        }
        SplashAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(BigoExtras.createExt(request))
            .build()
            .loadAd(adRequest.build())
    }

    override fun wrapAd(ad: SplashAd) = BigoSplashAdWrapper(ad)

    override fun notifySuccess(request: MediationAdUnitRequest, ad: BigoSplashAdWrapper) {
        request.forScreenAd().onSuccess(ad)
    }
}
