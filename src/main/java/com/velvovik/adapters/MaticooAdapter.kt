/*
 * Connects the mediation framework to one ad SDK: it checks the app key, applies privacy flags,
 * starts the SDK, returns bidding tokens and hands each ad format to its own loader.
 * Initialization is asynchronous. initAds passes this adapter as the callback, and onSuccess or
 * onError later settle the pending init request. The same mutable extras map goes to the init
 * configuration and to every loader, and onMuteAdSoundsChanged writes the mute flag into it.
 */
package com.velvovik.adapters

import com.velvovik.adapters.maticoo.MaticooBannerAdLoader
import com.velvovik.adapters.maticoo.MaticooErrorMapper
import com.velvovik.adapters.maticoo.MaticooInterstitialAdLoader
import com.velvovik.adapters.maticoo.MaticooNativeAdLoader
import com.velvovik.adapters.maticoo.MaticooRewardedAdLoader
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.AdSourceId
import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode
import com.cleversolutions.ads.android.CAS
import com.maticoo.sdk.InitConfiguration
import com.maticoo.sdk.core.InitCallback
import com.maticoo.sdk.core.MaticooAds
import com.zmaticoo.sdk.base.common.ZMaticooAds
import com.zmaticoo.sdk.flow.components.AdActivity
import com.zmaticoo.sdk.flow.model.ComponentError

class MaticooAdapter : MediationAdapterBase(), InitCallback {

    /**
     * Starts with one fixed entry. The mute flag is added under "is_muted" when initAds runs and
     * is overwritten on each later mute change. Every loader is built with this same map instance.
     */
    private val localExtras = mutableMapOf<String, Any>("source" to "cas.ai")

    override fun getAdapterVersion(): String {
        return "2.0.7.1"
    }

    override fun getSDKVersion(): String {
        return ZMaticooAds.getSDKVersion()
    }

    override fun getMinSDKVersion(): String {
        return "2.0.7.1"
    }

    override fun supportBidding(): Int = 1071

    override fun getActivityClass(): Class<*> {
        return AdActivity::class.java
    }

    override fun isInitialized(): Boolean {
        return ZMaticooAds.isSdkInitialized()
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // A unit id that does not parse as a Long, such as "abc", fails with a configuration error
        // before any token is requested.
        if (request.unitId.toLongOrNull() == null) {
            request.onFailure(AdError(AdErrorCode.CONFIGURATION_ERROR, "Invalid AdUnit id"))
            return
        }

        val token = ZMaticooAds.getBiddingToken(request.unitId, request.timestamp)
        // A null token is still reported as success, with an empty string instead of a failure.
        request.onSuccess(token.orEmpty())
    }

    override fun initAds(request: MediationInitAdRequest) {
        val appKey = request.requireAppID() ?: return
        // Only a key of exactly 64 characters passes. A 63- or 65-character key fails with a
        // configuration error, and the SDK is never started.
        if (appKey.length != 64) {
            request.onFailure(AdError(AdErrorCode.CONFIGURATION_ERROR, "Invalid AppId"))
            return
        }
        // Privacy flags are applied before the init call so they are in place when the SDK starts.
        onUserPrivacyChanged(request.privacy)
        val config = InitConfiguration.Builder()
            .appKey(appKey)
            .logEnable(request.isDebugLogsEnabled)
            .localExtra(localExtras)
            .build()
        // The activity passed here may be null. Completion arrives later through onSuccess or
        // onError on this adapter.
        MaticooAds.init(request.contextService.activityOrNull, config, this)
        // This runs after the configuration was built. If no mute change came earlier, the map
        // held only the source entry when build() ran.
        onMuteAdSoundsChanged(CAS.settings.mutedAdSounds)
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // Each flag is forwarded only when it is known. A null value skips that SDK call.
        privacy.hasConsent(AdSourceId.MATICOO)?.let {
            MaticooAds.setGDPRConsent(it)
        }
        privacy.isOptOutSaleUS?.let {
            MaticooAds.setDoNotSell(it)
        }
        privacy.isAppliesCOPPA?.let {
            // COPPA is sent as 1 or 0 with the init request's context, so this needs
            // getInitRequest() to be usable whenever privacy changes.
            MaticooAds.setCoppa(getInitRequest().context, if (it) 1 else 0)
        }
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        localExtras["is_muted"] = muted
    }

    // Init Callback API
    override fun onSuccess() {
        getInitRequest().onSuccess()
    }

    override fun onError(error: ComponentError) {
        // SDK errors go through MaticooErrorMapper before failure is reported.
        getInitRequest().onFailure(MaticooErrorMapper.toAdError(error))
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader {
        // A height under 50, such as 32, goes to the base implementation. A height of 50 or more
        // gets the SDK banner loader.
        return if (request.adSize.height < 50) {
            super.loadAd(request)
        } else MaticooBannerAdLoader(request, localExtras)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader {
        return MaticooInterstitialAdLoader(request, localExtras)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader {
        return MaticooRewardedAdLoader(request, localExtras)
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader {
        return MaticooNativeAdLoader(request, localExtras)
    }
}
