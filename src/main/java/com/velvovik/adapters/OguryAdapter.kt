/*
 * Connects the mediation layer to an ad SDK that starts with a 16-character asset key and reports
 * start-up through the listener methods on this class. Privacy changes are turned into one
 * child-privacy flag, which is computed and applied under a lock. Bid tokens are fetched through a
 * callback object wrapping the signal request. Each load receives the request together with a
 * mediation descriptor chosen for that request.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ogury.BannerAdapter
import com.velvovik.adapters.ogury.ErrorMapper
import com.velvovik.adapters.ogury.InterstitialAdapter
import com.velvovik.adapters.ogury.OguryBidTokenCallback
import com.velvovik.adapters.ogury.RewardedAdapter
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode
import com.cleversolutions.ads.android.CAS
import com.ogury.ad.OguryBidTokenProvider
import com.ogury.ad.common.OguryMediation
import com.ogury.ad.interstitial.ui.InterstitialActivity
import com.ogury.core.OguryError
import com.ogury.core.OguryLog
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryOnStartListener

class OguryAdapter : MediationAdapterBase(),
    OguryOnStartListener {
    /**
     * Fallback descriptor, built once from a fixed name and the host SDK version.
     */
    private val defaultMediation = OguryMediation("CAS", CAS.getSDKVersion())

    /**
     * Held while the privacy flag is computed and applied, so concurrent privacy changes run one
     * at a time.
     */
    private val privacyLock = Any()

    private fun resolveMediation(request: MediationAdUnitRequest): OguryMediation {
        // Both parameters must be present. A name without a version, or a version without a name,
        // falls back to the default descriptor.
        val mediation = request.getStrParameter("cas_mediation")
        if (mediation != null) {
            val version = request.getStrParameter("cas_mediation_sdk_ver")
            if (version != null) {
                return OguryMediation(mediation, version)
            }
        }
        return defaultMediation
    }

    override fun getAdapterVersion(): String {
        return "6.3.1.0"
    }

    override fun getMinSDKVersion(): String {
        return "6.3.1"
    }

    override fun getSDKVersion(): String {
        return Ogury.getSdkVersion()
    }

    override fun supportBidding(): Int = 10279

    override fun getActivityClass(): Class<*> {
        return InterstitialActivity::class.java
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // The result reaches the request through OguryBidTokenCallback, not through a return
        // value.
        OguryBidTokenProvider.getBidToken(request.context,
            OguryBidTokenCallback(request)
        )
    }

    override fun initAds(request: MediationInitAdRequest) {
        val assetKey = request.requireAppID() ?: return
        // A key of any length other than 16 fails with a configuration error before logging,
        // privacy or start are touched.
        if (assetKey.length != 16) {
            request.onFailure(AdError(AdErrorCode.CONFIGURATION_ERROR, "App Id is invalid"))
            return
        }
        // With debug logs enabled the SDK logs at DEBUG level. Otherwise only ERROR level is
        // enabled.
        OguryLog.enable(
            if (request.isDebugLogsEnabled) OguryLog.Level.DEBUG
            else OguryLog.Level.ERROR
        )

        // Privacy is applied before start so the flag is already set when the SDK starts.
        onUserPrivacyChanged(request.privacy)
        // Completion arrives through onStarted or onFailed.
        Ogury.start(request.context, assetKey, this)
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        synchronized(privacyLock) {
            val coppa = privacy.isAppliesCOPPA
            // Child privacy flag: 0 when COPPA is unknown
            val flag = if (coppa != null) {
                    // The GDPR flag is read only when COPPA is known.
                    val gdpr = privacy.isAppliesGDPR
                    if (gdpr) {
                        if (coppa) 8
                        else 4
                    } else {
                        if (coppa) 2
                        else 1
                    }
                } else 0

            Ogury.applyChildPrivacy(flag)
        }
    }

    // Init Callbacks
    override fun onStarted() {
        getInitRequest().onSuccess()
    }

    override fun onFailed(error: OguryError) {
        getInitRequest().onFailure(
            ErrorMapper.toAdError(error)
        )
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader {
        // Sizes shorter than 50 use the base implementation. Taller sizes get BannerAdapter with
        // the descriptor resolved for this request.
        if (request.adSize.height < 50) {
            return super.loadAd(request)
        }
        return BannerAdapter(request, resolveMediation(request))
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader {
        return InterstitialAdapter(request, resolveMediation(request))
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader {
        return RewardedAdapter(request, resolveMediation(request))
    }
}
