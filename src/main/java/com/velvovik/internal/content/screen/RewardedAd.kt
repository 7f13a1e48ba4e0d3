/*
 * Controls a rewarded ad that can fall back to loading an interstitial when a rewarded load fails,
 * and decides on close whether the user is rewarded. currentFormat tracks the format in play:
 * onLoadFailed switches it to 7, and loadAd maps 7 to INTERSTITIAL and 1 to REWARDED, then stores
 * the chosen format's value. onUserEarnedReward sets rewardEarned, and onAdClosed consumes it to
 * call rewardUser, which posts a task and notifies the listener and adCallback. Remote
 * configuration read in onAdapterReady can override whether the fallback is allowed.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.content.CasAdContent
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.screen.OnRewardEarnedListener
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.util.concurrent.atomic.AtomicBoolean

internal class RewardedAd(context: Context?, casId: String) : ScreenAdController(context, casId, AdFormat.REWARDED) {

    var rewardListener: OnRewardEarnedListener? = null
    /**
     * Set by onUserEarnedReward and cleared with getAndSet in onAdClosed, so each earned reward is
     * consumed once.
     */
    val rewardEarned = AtomicBoolean(false)
    @JvmField
    var serverSideVerificationData: String? = null
    /**
     * null means there is no remote override, so onLoadFailed falls back to
     * CAS.settings.allowInterstitialAdsWhenVideoCostAreLower.
     */
    var extraFillEnabled: Boolean? = null
    var currentFormat = 2

    override fun getServerSideVerificationData(): String? = serverSideVerificationData

    /**
     * Rewarded loads ignore Services.getLoadDelay and any interval.
     */
    override fun getLoadDelay(): Int {
        return 0
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        rewardEarned.set(true)
    }

    override fun onLoadFailed(error: AdError) {
        if (currentFormat == 2 && error.code != 9) {
            val extraFillEnabled = extraFillEnabled ?: CAS.settings
                .allowInterstitialAdsWhenVideoCostAreLower
            if (extraFillEnabled) {
                debug("Try load Interstitial Ad for Rewarded", Log.INFO)
                currentFormat = 7
                loadMode = 3
                requestLoad(null, loadMode)
                // Returning here skips super.onLoadFailed, so the failure is not reported while
                // the interstitial fallback load is attempted.
                return
            }
        }
        super.onLoadFailed(error)
    }

    override fun onAdClosed(ad: MediationAd) {
        // Nothing is rewarded without adTracker. Inside, getAndSet runs first, so the earned flag
        // is cleared on every such close. If neither the flag nor format 1 applies, remote
        // always_reward_user = 1 still rewards.
        adTracker?.also { content ->
            if (rewardEarned.getAndSet(false) || currentFormat == 1) {
                rewardUser(content, ad)
            } else if (content.source.content
                    .getIntParameter("always_reward_user", 0) == 1
            ) {
                if (isDebugLogEnabled(Log.DEBUG)) {
                    debug(ad.sourceName + ": Remote config allows rewarding the user", Log.DEBUG)
                }
                rewardUser(content, ad)
            }
        }
        // Rewarding happens before super so adTracker is still available.
        super.onAdClosed(ad)
    }

    fun rewardUser(content: CasAdContent, ad: MediationAd) {
        // Flag 4 marks the reward as already granted or blocked
        if (content.checkAndSetFlag(4)) {
            return
        }
        if (isDebugLogEnabled(Log.VERBOSE)) {
            debug(ad.sourceName + ": User Earned Reward", Log.VERBOSE)
        }
        // createTask may return null, in which case no task is posted but the listener and
        // callback are still called.
        content.mainAdManager.createTask(5)
            ?.apply {
                setContent(content, null)
                CASHandler.work(this)
            }
        // Exceptions from the listener or callback are logged rather than propagated, except
        // AssertionError, which is rethrown.
        try {
            rewardListener?.onUserEarnedReward(content)
            adCallback?.onComplete()
        } catch (e: AssertionError) {
            throw e
        } catch (e: Throwable) {
            debug("On User earned reward " + Log.getStackTraceString(e), Log.ERROR)
        }
    }

    override fun onAdapterReady(mainAdapter: MainAdAdapter) {
        // Only a present parameter changes extraFillEnabled; when it is absent, the previous value
        // stays.
        mainAdapter.config.getBooleanParameter("rewarded_extra_fill")?.let {
            extraFillEnabled = it
            debug("Extra fill interstitial ad enabled = $it by remote configuration", Log.DEBUG)
        }
    }

    override fun loadAd(format: AdFormat) {
        val adFormat = when {
            currentFormat == 7 -> AdFormat.INTERSTITIAL
            currentFormat == 1 -> AdFormat.REWARDED
            else -> format
        }
        currentFormat = adFormat.value
        super.loadAd(adFormat)
    }

    override fun clearAd(force: Boolean) {
        super.clearAd(force)
        // rewardListener is reset on every clear, so a listener must be set again for the next ad.
        rewardListener = null
    }

}
