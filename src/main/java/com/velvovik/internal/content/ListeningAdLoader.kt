/*
 * Keeps the ad that has been loaded and acts as its listener. A successful load installs the ad in
 * currentAd with a CasAdContent tracker, and the ad then reports clicks, impressions, show
 * failures and expiry back here. Tracker updates happen on the calling thread, and the abstract
 * hooks then run on the main thread, which logs their errors. Expiry and setAutoLoad lead back
 * into requestLoad with mode 1, and destroy detaches the request and releases the ad.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.internal.content.screen.RewardedAd
import com.velvovik.internal.services.AdNotice
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

internal abstract class ListeningAdLoader(
    context: Context?, request: AdFormatRequest
) : AdContentLoader(context, request), MediationAdListener {

    /**
     * Changed only by setAd, which installs an ad, and clearAd, which clears it and destroys the
     * old ad.
     */
    var currentAd: MediationAd? = null
    var adTracker: CasAdContent? = null

    var impressionListener: OnAdImpressionListener? = null

    final override fun getContextService(): ContextService {
        return Services.contextService
    }

    final override fun getFormat(): AdFormat {
        return request.format
    }

    final override fun getPlacement(): String? {
        return request.placement
    }

    override fun getServerSideVerificationData(): String? = null

    final override fun onAdClicked(ad: MediationAd) {
        adTracker?.onClick(ad, this)
        CASHandler.main {
            try {
                onClick(ad)
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                debug("On Ad Clicked " + Log.getStackTraceString(e), Log.ERROR)
            }
        }
    }

    override fun onAdDismissed(ad: MediationAd) {
    }

    open fun isAdReady(): Boolean {
        // A null ad reads as not ready, since null == false is false; a ready ad also needs a
        // cooldown below 1.
        val ready = currentAd?.isExpired == false
        val cooldown = getLoadDelay()
        debug("Check is loaded: $ready, cooldown: $cooldown", Log.DEBUG)
        return ready && cooldown < 1
    }

    final override fun onAdExpired(ad: MediationAd) {
        CASHandler.main {
            try {
                handleExpired(ad)
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                debug("On Ad Expired " + Log.getStackTraceString(e), Log.ERROR)
            }
        }
    }

    /**
     * Handles the event when an ad has expired.
     */
    fun handleExpired(ad: MediationAd) {
        // Events from an ad that is no longer current are ignored, and while a load runs the
        // expired ad stays in place.
        if (currentAd != ad) return
        if (isDebugLogEnabled(Log.WARN)) {
            debug(ad.sourceName + ": Ad Expired", Log.WARN)
        }
        if (loading) return
        // The ad is cleared, then either reloaded with mode 1 or reported as EXPIRED through the
        // failure path.
        clearAd(true)
        if (autoLoadEnabled) {
            requestLoad(null, 1)
            return
        }
        dispatchLoadFailure(AdError.EXPIRED)
    }

    final override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        adTracker?.let {
            it.stateFlags = 19
            // A notice is posted only for errors whose code is 0; the hook runs in every case.
            if (error.code == 0) {
                CASHandler.work(
                    AdNotice(
                        128,
                        it.casId,
                        error,
                        it.format,
                        it.source.code,
                        it.unitLabel
                    )
                )
            }
        }
        CASHandler.main {
            onShowFailed(ad, error)
        }
    }

    abstract fun onShowFailed(ad: MediationAd, error: AdError)

    final override fun onAdImpression(ad: MediationAd) {
        val tracker = adTracker
        // updateBidInfo decides whether this impression counts; when bit 1 of the tracker state is
        // clear, onAdShowed runs first, so the show is recorded before the impression.
        if (tracker != null && tracker.updateBidInfo(ad, this)) {
            if (tracker.stateFlags and 1 != 1) {
                onAdShowed(ad)
            }
            CASHandler.main {
                try {
                    onImpression(tracker)
                } catch (e: AssertionError) {
                    throw e
                } catch (e: Throwable) {
                    debug("On Ad Impression " + Log.getStackTraceString(e), Log.ERROR)
                }
            }
        }
    }

    abstract fun onImpression(event: CasAdContent)

    override fun onAdShowed(ad: MediationAd) {
        adTracker?.onShown(ad, this)
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        if (ad is MediationAdBid) {
            super.onAdLoadSuccess(request, ad)
            return
        }

        val existingAd = currentAd
        // Going by the log, a negative CPM marks backfill, which never displaces a held ad with
        // positive CPM: a held ad at 1.5 and a new one at -1.0 keeps the held ad and delivers it
        // again.
        if (existingAd != null && ad.costPerMille < 0.0 && existingAd.costPerMille > 0.0) {
            if (isDebugLogEnabled(Log.DEBUG))
                debug(ad.sourceName + ": Skip back fill ad as live ad is applied", Log.DEBUG)
            super.onAdLoadSuccess(request, existingAd)
            return
        }

        // A different ad replaces the held one, which clearAd destroys on the main thread.
        if (currentAd != ad) {
            clearAd(false)
            setAd(ad)
        }

        super.onAdLoadSuccess(request, ad)
    }

    override fun onUserEarnedReward(ad: MediationAd) {
    }

    /**
     * Turning auto load off cancels any pending retry, and clearing the session token makes the
     * next loadAd start a new session.
     */
    open fun destroy() {
        debug("Destroy ad instance", Log.DEBUG)
        setAutoLoad(false)
        request.setLoadCallback(null)
        request.unitId = ""
        request.sessionToken = null
        currentAd?.let {
            Services.activeAds.recycle(it)
        }
        clearAd(false)
    }

    fun setPlacement(name: String?) {
        request.setParameter("cas_placement", name)
        // The parameter is set whatever its length; names of 100 characters or more only add an
        // error log.
        if (name == null || name.length < 100) {
            debug("Set placement: $name", Log.DEBUG)
        } else {
            debug(
                "Placement name exceeds the maximum allowed length of 100 characters: $name",
                Log.ERROR
            )
        }
    }

    fun setAutoLoad(enabled: Boolean) {
        if (autoLoadEnabled != enabled) {
            autoLoadEnabled = enabled
            if (!enabled) {
                loadJob?.cancelJob()
                loadJob = null
            }
            debug("Set autoload enabled: $enabled", Log.DEBUG)
            // Enabling auto load while no ad is held starts a load at once with mode 1.
            if (enabled && currentAd == null) {
                requestLoad(null, 1)
            }
        }
    }

    final override fun requireUIContext(ad: MediationAd): Activity? {
        val context = Services.contextService.activityOrNull
        // Only a live activity is returned; otherwise the show fails with AdError(13) and the
        // result is null.
        if (context !== null && !context.isFinishing && !context.isDestroyed)
            return context
        onAdFailedToShow(ad, AdError(13))
        return null
    }

    fun setAd(ad: MediationAd) {
        ad.setListener(this)
        // Rewarded loaders force the request format to REWARDED before the tracker is built from
        // the request.
        if (this is RewardedAd) {
            request.format = AdFormat.REWARDED
        }
        adTracker = CasAdContent(ad, request, loadMode)
        // Published last, so an ad that reads as ready already has its tracker.
        currentAd = ad
    }

    open fun destroyAd(ad: MediationAd) {
        try {
            ad.destroy()
        } catch (e: AssertionError) {
            throw e
        } catch (e: Throwable) {
            debug("On Destroy ad " + Log.getStackTraceString(e), Log.ERROR)
        }
    }

    open fun clearAd(force: Boolean) {
        loader = null
        // currentAd is cleared at once, but the ad itself is destroyed later on the main thread.
        currentAd?.let {
            currentAd = null
            CASHandler.main { destroyAd(it) }
        }
    }

    abstract fun onClick(ad: MediationAd)
}
