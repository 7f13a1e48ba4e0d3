/*
 * Connects the real-time bidding mediation base to an ad SDK whose loaders are built per request
 * and start loading at once. Each format method creates a TalmevexAdLoader and registers it as the
 * SDK load callback. It then starts the load for the request's unit id and returns that same
 * loader, so results flow back into it. fetchAdBid reuses these methods by casting the bid request
 * to the format-specific request type. Initialization turns away COPPA-flagged users, applies
 * privacy, then waits for onInitSuccess or onInitFail.
 */
package com.velvovik.adapters

import com.velvovik.adapters.talmevex.TalmevexAdLoader
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationRtbAdapter
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode
import com.talmevex.adsdk.Talmevex
import com.talmevex.adsdk.api.banner.BannerAdLoad
import com.talmevex.adsdk.api.banner.BannerAdLoader
import com.talmevex.adsdk.api.base.ContainerActivity
import com.talmevex.adsdk.api.base.InitConfig
import com.talmevex.adsdk.api.interstitial.InstlAdLoad
import com.talmevex.adsdk.api.interstitial.InstlAdLoader
import com.talmevex.adsdk.api.nativead.NativeAdLoad
import com.talmevex.adsdk.api.nativead.NativeAdLoader
import com.talmevex.adsdk.api.reward.RwdAdLoad
import com.talmevex.adsdk.api.reward.RwdAdLoader

class TalmevexAdapter : MediationRtbAdapter(), Talmevex.InitListener {

    override fun getAdapterVersion(): String {
        return "1.4.0.2"
    }

    override fun getSDKVersion(): String {
        return Talmevex.getSDKVersionName()
    }

    override fun supportBidding(): Int = 1071

    override fun getActivityClass(): Class<*> = ContainerActivity::class.java

    override fun isInitialized(): Boolean {
        return Talmevex.isInitialized()
    }

    override fun initAds(request: MediationInitAdRequest) {
        val appId = request.requireAppID() ?: return
        // Only an explicit true blocks. A null or false value continues, and the rejection happens
        // before any SDK call.
        if (request.privacy.isAppliesCOPPA == true) {
            request.onFailure(AdError(AdErrorCode.REJECTED, "Blocked under COPPA restrictions"))
            return
        }
        val config = InitConfig.Builder()
            .setAppId(appId)
            .build()
        // Privacy is applied after the config is built but before initialize.
        onUserPrivacyChanged(request.privacy)
        Talmevex.initialize(request.context, config, this)
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // The context comes from the stored init request, so this relies on getInitRequest() being
        // usable whenever privacy changes.
        val context = getInitRequest().context
        // A null consent value skips the GDPR call.
        privacy.hasConsent(33)?.let {
            Talmevex.setGDPRFlag(context, it)
        }
        privacy.isOptOutSaleUS?.let {
            // The SDK flag is the inverse of opt-out. Opted out (true) sends false, and not opted
            // out sends true.
            Talmevex.setCCPAFlag(context, !it)
        }
    }

    // Init Callback API
    override fun onInitSuccess() {
        getInitRequest().onSuccess()
    }

    override fun onInitFail(code: Int, message: String?) {
        getInitRequest().onFailure(
            AdError("$message (c${code})")
        )
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader {
        // Size id 3 goes to the base implementation instead of the SDK banner loader.
        if (request.adSizeId == 3) {
            return super.loadAd(request)
        }
        // The loader is created first so it is registered as the callback before loadAd starts.
        val loader = TalmevexAdLoader(request)
        BannerAdLoader.Builder()
            .withAdLoadCallback(loader)
            .build()
            .loadAd(BannerAdLoad.Builder().withPlacementId(request.unitId).build())
        // Returned right after loadAd is called. The outcome reaches the caller through this
        // loader's callbacks.
        return loader
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader {
        val loader = TalmevexAdLoader(request)
        InstlAdLoader.Builder()
            .withAdLoadCallback(loader)
            .build()
            .loadAd(InstlAdLoad.Builder().withPlacementId(request.unitId).build())
        return loader
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader {
        val loader = TalmevexAdLoader(request)
        RwdAdLoader.Builder()
            .withAdLoadCallback(loader)
            .build()
            .loadAd(RwdAdLoad.Builder().withPlacementId(request.unitId).build())
        return loader
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader {
        val loader = TalmevexAdLoader(request)
        NativeAdLoader.Builder()
            .withAdLoadCallback(loader)
            .build()
            .loadAd(NativeAdLoad.Builder().withPlacementId(request.unitId).build())
        return loader
    }

    override fun fetchAdBid(request: MediationAdBidRequest): MediationAdLoader {
        // Any ad-view format takes the banner path before the format value is compared.
        if (request.format.isAdView) {
            // Relies on the bid request also being a banner request. The cast throws if it is not.
            return loadAd(request as MediationBannerAdRequest)
        }
        // Compares raw format values. Any format other than interstitial, rewarded or native falls
        // back to the base fetchAdBid.
        return when (request.format.value) {
            AdFormat.INTERSTITIAL.value -> {
                loadAd(request as MediationInterstitialAdRequest)
            }
            AdFormat.REWARDED.value -> {
                loadAd(request as MediationRewardedAdRequest)
            }
            AdFormat.NATIVE.value -> {
                loadAd(request as MediationNativeAdRequest)
            }
            else -> super.fetchAdBid(request)
        }
    }
}
