/*
 * Implements MediationManager for one managerID by forwarding calls to a single InterstitialAd and
 * a single RewardedAd that it owns. Both ads report loads through the shared onAdLoadEvent.
 * enabledTypes is a bit mask that setEnabled changes and isEnabled reads, and turning a type off
 * calls destroy on its ad object.
 */
package com.velvovik.internal.mediation

import android.app.Activity
import android.util.Log
import com.velvovik.internal.content.screen.InterstitialAd
import com.velvovik.internal.content.screen.RewardedAd
import com.velvovik.internal.content.screen.ScreenAdHelper
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.base.CASEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS

internal class MediationManagerImpl(
    override val managerID: String,
    private var enabledTypes: Int
) : MediationManager {

    private val interstitial = InterstitialAd(null, managerID)
    private val rewarded = RewardedAd(null, managerID)

    override val onAdLoadEvent = CASEvent<AdLoadCallback>()

    /**
     * Both ads share one event, so a listener added to onAdLoadEvent hears loads of either type.
     */
    init {
        interstitial.loadCallbacks = onAdLoadEvent
        rewarded.loadCallbacks = onAdLoadEvent
    }

    override fun disableAppReturnAds() {
        interstitial.autoShowEnabled = false
    }

    /**
     * The callback is set before auto-show is turned on, so the first app-return show already has
     * it.
     */
    override fun enableAppReturnAds(callback: AdCallback) {
        interstitial.legacyCallback = callback
        interstitial.autoShowEnabled = true
    }

    override var lastPageAdContent: LastPageAdContent?
        get() = MainSettings.lastPageAdContent
        set(value) {
            // Content with an empty destinationURL is logged and stored as null, which also clears
            // any content set before.
            MainSettings.lastPageAdContent = value?.takeIf {
                if (it.destinationURL.isEmpty()) {
                    Services.debug(
                        "Last Page Ad should always have a non-empty destination URL. Please fill ad fields and try again to apply the content.",
                        Log.ERROR
                    )
                    return@takeIf false
                }
                true
            }
        }

    override val isDemoAdMode: Boolean
        get() = Services.isTestMode()

    override fun isEnabled(type: AdType): Boolean {
        val flag = type.toFlag()
        // True only when every bit of the type's flag is set.
        return enabledTypes and flag == flag
    }

    override val isFullscreenAdVisible: Boolean
        get() = ScreenAdHelper.isAdShowing

    override val isInterstitialReady: Boolean
        get() = interstitial.isAdReady()

    override val isRewardedAdReady: Boolean
        get() = rewarded.isAdReady()

    override var impressionListener: OnAdImpressionListener?
        get() = interstitial.impressionListener
        set(value) {
            interstitial.impressionListener = value
            rewarded.impressionListener = value
        }

    override fun setPlacement(name: String?) {
        interstitial.setPlacement(name)
        rewarded.setPlacement(name)
    }

    override fun loadInterstitial() {
        interstitial.requestLoad(null, 0)
    }

    override fun loadRewardedAd() {
        rewarded.requestLoad(null, 0)
    }

    override fun setEnabled(type: AdType, value: Boolean) {
        val flag = type.toFlag()
        enabledTypes = if (value) enabledTypes or flag else enabledTypes and flag.inv()

        // Flag bit 2 drives the interstitial and bit 4 the rewarded ad: enabling turns auto load
        // on unless CAS.settings.loadingMode is 5, and disabling destroys that ad object.
        if (flag and 2 == 2) {
            if (value) interstitial.setAutoLoad(CAS.settings.loadingMode != 5)
            else interstitial.destroy()
        }
        if (flag and 4 == 4) {
            if (value) rewarded.setAutoLoad(CAS.settings.loadingMode != 5)
            else rewarded.destroy()
        }
    }

    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        // The callback is set before show so that it receives this show's events.
        interstitial.setAdCallback(callback)
        interstitial.show(activity, false)
    }

    override fun showRewardedAd(activity: Activity, callback: AdCallback?) {
        rewarded.setAdCallback(callback)
        rewarded.show(activity, false)
    }

    override fun skipNextAppReturnAds() {
        Services.appReturnSkipper.apply {
            skipNext = true
            debug("The next ad will be skip", Log.DEBUG)
        }
    }
}
