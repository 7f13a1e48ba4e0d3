package com.velvovik.adapters

import android.app.Application
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode
import com.velvovik.adapters.exchange.ExchangeBannerAd
import com.velvovik.adapters.exchange.ExchangeHelper
import com.velvovik.adapters.exchange.ExchangeInterstitialAd
import com.velvovik.adapters.exchange.ExchangeNativeAd
import com.velvovik.adapters.exchange.ExchangeRewardedAd
import com.velvovik.adapters.exchange.NativeAdData
import com.velvovik.exchange.sdk.ExchangeSdk
import com.velvovik.exchange.sdk.interstitial.InterstitialActivity
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import org.json.JSONObject

/**
 * The SDK's own exchange (source 49). Its ads come in the bid the exchange's endpoint returns,
 * or in a "mock_adm" parameter of a test request.
 */
class ExchangeAdapter : MediationAdapterBase() {

    /**
     * The adapter version and the SDK version are both the SDK's own version.
     */
    override fun getAdapterVersion(): String = CAS.getSDKVersion()

    override fun getSDKVersion(): String = CAS.getSDKVersion()

    override fun getActivityClass(): Class<*> = InterstitialActivity::class.java

    override fun initAds(request: MediationInitAdRequest) {
        // Targeting and privacy are set first: the SDK reads them from its first ad on.
        ExchangeSdk.targeting = request.targeting
        onUserPrivacyChanged(request.privacy)
        // The cast requires the application context to be an Application.
        ExchangeSdk.init(request.context.applicationContext as Application)
        // Success is reported as soon as init returns; there is no init callback here.
        request.onSuccess()
    }

    /**
     * The exchange bids on the bid request itself: there is no bidder token.
     */
    override fun collectSignals(request: MediationAdSignalRequest) {
        // Never fails, and the token is always empty.
        request.onSuccess("")
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        ExchangeSdk.getUserPrivacy().privacy = privacy
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // Without a payload no loader is made and null is returned.
        val payload = ExchangeHelper.createPayload(request) ?: return null
        return ExchangeBannerAd(request, payload)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        val payload = ExchangeHelper.createPayload(request) ?: return null
        return ExchangeInterstitialAd(request, payload)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        val payload = ExchangeHelper.createPayload(request) ?: return null
        return ExchangeRewardedAd(request, payload)
    }

    /**
     * The bid's markup is the native ad itself (OpenRTB Native), so it is ready at once.
     */
    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        val payload = ExchangeHelper.createPayload(request) ?: return null
        // JSONObject throws JSONException on malformed text, and that exception leaves this
        // method.
        val data = NativeAdData(JSONObject(payload.payload))
        val error = data.validate()
        // A validation message becomes an INTERNAL_ERROR carrying that text.
        if (error != null) request.onFailure(AdError(AdErrorCode.INTERNAL_ERROR, error))
        else request.onSuccess(ExchangeNativeAd(data))
        // The request already has its result, so there is no loader to track.
        return null
    }
}
