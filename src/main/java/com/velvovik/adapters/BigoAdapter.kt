/*
 * Start-up is split across two calls: initAds hands the Bigo SDK this adapter as its init
 * listener, and the SDK's onInitialized callback reports success through the base class's init
 * request. Readiness is read from the Bigo SDK itself rather than kept here.
 */
package com.velvovik.adapters

import com.velvovik.adapters.bigo.BigoSplashAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.sdk.android.BuildConfig
import com.cleversolutions.ads.AdError
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

/**
 * The Bigo network: it starts the Bigo SDK, gives its bidder token to bids and serves app-open ads
 * as Bigo splash ads.
 */
class BigoAdapter : MediationAdapterBase(), BigoAdSdk.InitListener {

    override fun getAdapterVersion(): String = BuildConfig.ADAPTER_BIGO

    override fun getSDKVersion(): String = BigoAdSdk.getSDKVersionName()

    override fun getActivityClass(): Class<*> {
        // Splash ads are shown over the app's own activity.
        throw ClassNotFoundException()
    }

    override fun isInitialized(): Boolean = BigoAdSdk.isInitialized()

    override fun initAds(request: MediationInitAdRequest) {
        // A null app id ends the call before the SDK is started, so no init callback follows from
        // this call.
        val appId = request.requireAppID() ?: return
        BigoAdSdk.initialize(request.context, AdConfig.Builder().setAppId(appId).build(), this)
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        val token = BigoAdSdk.getBidderToken()
        // A null token means the Bigo SDK cannot bid yet, reported as the shared NOT_INITIALIZED
        // error.
        if (token == null) request.onFailure(AdError.NOT_INITIALIZED)
        else request.onSuccess(token)
    }

    override fun onInitialized() {
        // Success is reported only from this callback, not from initAds, so the init request waits
        // for the Bigo SDK.
        getInitRequest().onSuccess()
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader {
        // The splash loader is returned to the mediation and receives the Bigo load result as its
        // listener.
        return BigoSplashAd(request)
    }
}
