/*
 * Runs a full-screen ad unit through load, show, dismissal and reload on top of ListeningAdLoader,
 * and reports each stage to the request's content callback, its AdCallback or the load event
 * listeners. A show starts in show, which records a task and schedules showAd on the main thread.
 * showAd checks foreground state, connection and any ad still on screen, may take a cached ad from
 * the global adapter, then marks itself as the companion's visibleAd and becomes the mediation
 * ad's listener. The ad then calls onAdShowed, onAdDismissed or onShowFailed, which release
 * visibleAd and, with autoload on, request a new load. visibleAd and pendingJob live in the
 * companion, so every controller of every format shares a single visible slot and a single pending
 * job.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log

import com.velvovik.internal.CASUtils
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.CasAdContent
import com.velvovik.internal.content.ListeningAdLoader
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.CASUtilities
import com.velvovik.sdk.base.CASEvent
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdType

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

/**
 * Each instance builds its own ScreenAdRequest, and the callback properties below cast request
 * back to that type.
 */
internal abstract class ScreenAdController(context: Context?, casId: String, format: AdFormat)
    : ListeningAdLoader(context, ScreenAdRequest(format, casId)) {

    /**
     * Holds an ad that finished loading while this controller's ad was on screen; requestLoad
     * hands it to onAdLoadSuccess instead of starting a new load, and destroy releases it.
     */
    var pendingContent: MediationAd? = null
    /**
     * Time of the last show attempt; another showAd call compares it with the source's
     * screen_fail_after_sec to decide whether a still-visible ad has timed out.
     */
    var showStartTime = 0L
    var autoShowEnabled = false
        set(value) {
            // An unchanged value returns early and skips rebuilding the shared list.
            if (value == field) return
            field = value
            debug("Set auto show enabled: $value", Log.DEBUG)
            val appReturnSkipper = Services.appReturnSkipper
            synchronized(appReturnSkipper.lock) {
                // Rotating exactly size times visits each entry once: each is taken from the front
                // and put back at the end unless its controller was collected or is this one, so
                // no entry for this controller survives the sweep.
                repeat(appReturnSkipper.screens.size) {
                    val ref = appReturnSkipper.screens.removeFirst()
                    val controller = ref.get()
                    if (controller != null && controller != this)
                        appReturnSkipper.screens.add(ref)
                }
                // Adding after the sweep leaves at most one weak entry for this controller;
                // disabling just leaves it out.
                if (value) {
                    appReturnSkipper.screens.add(WeakReference(this))
                }
            }
        }

    var legacyCallback: AdCallback? = null

    var loadCallbacks: CASEvent<AdLoadCallback>? = null

    /**
     * Listeners released through cancelWaiting when clearAd drops the ad outside a new load while
     * nothing is on screen.
     */
    val waitingEvent = CASEvent<AdLoadCallback>()

    /**
     * Set by show; written as show_mode A or M into tasks, and makes notifyShowFailed keep codes
     * 1, 11, 12 and 13 from the callbacks.
     */
    var autoShowMode = false
    var shownActivityClass: Class<*>? = null
    var pendingActivityClass: Class<*>? = null


    val contentCallback: ScreenAdContentCallback?
        get() = (request as ScreenAdRequest).contentCallback

    val adCallback: AdCallback?
        get() = (request as ScreenAdRequest).adCallback

    // region Internal
    final override fun onImpression(impression: CasAdContent) {
        // Revenue is reported only when the AdCallback also implements AdPaidCallback.
        impressionListener?.onAdImpression(impression)
        (adCallback as? AdPaidCallback)?.onAdRevenuePaid(impression)
    }

    open fun onAdClosed(ad: MediationAd) {
        // Sets a deadline ten seconds ahead in the shared appReturnSkipper, e.g. a close at
        // 1,000,000 ms gives skipUntil 1,010,000.
        Services.appReturnSkipper.skipUntil =
            System.currentTimeMillis() + 10_000 // 10 sec

        // Clearing visibleAd before clearAd lets clearAd release waiting listeners, and lets
        // isAdReady and requestLoad treat this controller as idle again.
        visibleAd = null
        if (isDebugLogEnabled(Log.DEBUG)) {
            debug(ad.sourceName + ": Closed", Log.DEBUG)
        }
        clearAd(false)

        try {
            adTracker?.also { contentCallback?.onAdDismissed(it) }
            adCallback?.onClosed()
        } catch (e: AssertionError) {
            throw e
        } catch (t: Throwable) {
            debug("On Ad Dismissed " + Log.getStackTraceString(t), Log.ERROR)
        }
        // The AdCallback is dropped after every close, so a later show needs a new one set.
        setAdCallback(null)
        if (autoLoadEnabled) {
            requestLoad(null, 1)
        }
    }

    override fun clearAd(byNewLoad: Boolean) {
        // Cancels the shared companion job before the base class clears the ad.
        pendingJob?.cancelJob()
        pendingJob = null
        super.clearAd(byNewLoad)

        // Waiting listeners are released on the handler only when the ad is dropped outside a new
        // load and nothing is on screen.
        if (!byNewLoad && visibleAd == null && waitingEvent.root != null) {
            CASHandler.post {
                cancelWaiting(this)
            }
        }
    }

    final override fun onAdDismissed(ad: MediationAd) {
        // Calls for a controller that is not the visible one are ignored.
        if (this != visibleAd) return
        val impression = adTracker
        // A true result from checkAndSetFlag(16) on the impression ends the call before any close
        // handling.
        if (impression != null && impression.checkAndSetFlag(16))
            return

        // Closing runs on the main thread 100 ms later through dismissOnMain.
        CASHandler.main(100) { dismissOnMain(this, ad) }
    }

    final override fun onAdShowed(ad: MediationAd) {
        if (this != visibleAd) return
        val impression = adTracker ?: return

        pendingJob?.cancelJob()
        pendingJob = null

        // Callbacks and the show_mode task happen only when the impression accepts this show.
        if (impression.onShown(ad, this)) {
            if (contentCallback != null || adCallback != null) {
                CASHandler.main { notifyShown(this, impression) }
            }

            val showCommand = impression.mainAdManager.createTask(9)
            if (showCommand != null) {
                showCommand.writer.name("show_mode")
                showCommand.writer.value(if (autoShowMode) "A" else "M")
                showCommand.setContent(impression, null)
                CASHandler.work(showCommand)
            }
        }
    }

    final override fun onShowFailed(ad: MediationAd, error: AdError) {
        if (this == visibleAd) {
            visibleAd = null
            // An error with code 13 keeps the loaded ad for a later show; every other code clears
            // it first.
            if (error.code != 13) {
                clearAd(false)
            }
            notifyShowFailed(error, ad)
            if (autoLoadEnabled) {
                requestLoad(null, 1)
            }
        }
    }

    final override fun onClick(ad: MediationAd) {
        adTracker?.also { contentCallback?.onAdClicked(it) }
        adCallback?.onClicked()
    }

    final override fun isAdReady(): Boolean {
        // Reports not ready while this controller's own ad is on screen.
        return visibleAd != this && super.isAdReady()
    }

    fun showAd(autoShow: Boolean) {
        // Settings are null when no adapter exists for the casId; each parameter check below then
        // counts as enabled, since null never equals false.
        val adapter = MainSettings.getAdapter(request.casId)
        val settings = adapter?.config
        if (Services.sessionInfo?.isActive == true
            && (settings?.getBooleanParameter("screenad_check_app_pause") != false)
            && !CASUtilities.isForegroundProcess(Services.contextService.application)
        ) {
            // An auto show retries every 500 ms until the process is in the foreground; a manual
            // show fails at once with code 13.
            if (autoShow) {
                debug("Trying to wait a little longer since the screen is still locked", Log.DEBUG)
                showAdDelayed(500, false)
                return
            }
            notifyShowFailed(AdError(13), null)
            return
        }

        if (settings?.getBooleanParameter("screenad_check_connection") != false
            && !Services.connectionMonitor.isConnected()
        ) {
            notifyShowFailed(AdError.NO_CONNECTION, null)
            return
        }

        // The current screen ad may still be displayed
        val alreadyVisibleController = visibleAd
        val alreadyVisibleAd = alreadyVisibleController?.currentAd
        if (alreadyVisibleController != null && alreadyVisibleAd != null) {
            // Another controller of a different format still on screen blocks this show with code
            // 12 only when screenad_break_impr_samef is true.
            if (alreadyVisibleController != this
                && alreadyVisibleController.request.format != request.format
                && settings?.getBooleanParameter("screenad_break_impr_samef") == true
            ) {
                notifyShowFailed(AdError(12), null)
                return
            }

            val adapterSettings = AdapterRegistry.getAdSource(alreadyVisibleAd.source)
                .content
            // A visible ad holds its slot for screen_fail_after_sec seconds, 50 by default, or
            // forever when negative; e.g. a show started at t ms blocks requests until t + 50,000.
            val showTimeout = adapterSettings.getIntParameter("screen_fail_after_sec", 50)
            val currentTime = System.currentTimeMillis()
            if (showTimeout < 0 || currentTime < alreadyVisibleController.showStartTime + showTimeout * 1000) {
                if (alreadyVisibleController == this) {
                    debug("Ad show requested, but a screen ad is still being displayed", Log.WARN)
                    return
                }
                notifyShowFailed(AdError(12), null)
                return
            }
            val message = "Visible ads skipped after timeout: ${currentTime - alreadyVisibleController.showStartTime}"
            // After the timeout, another controller's ad is failed so this show can go ahead; this
            // controller's own stale ad is only logged.
            if (alreadyVisibleController == this) {
                debug(message, Log.WARN)
            } else {
                alreadyVisibleController.onAdFailedToShow(alreadyVisibleAd, AdError(0, message))
            }
        }

        // Optimization to get the ad content from cache
        if (currentAd == null && autoLoadEnabled && settings != null) {
            // Waits up to screenad_show_mct ms, 500 by default, for a cached ad from the global
            // adapter; a negative limit skips the wait.
            val timeLimit = settings.getIntParameter("screenad_show_mct", 500) // Default 0.5 sec
            if (timeLimit >= 0) {
                try {
                    val foundAd = CASHandler.await(timeLimit) {
                        // adapter is not null here because settings were read from it.
                        findCachedAd(adapter!!, this)
                    }
                    if (foundAd != null) {
                        setAd(foundAd)
                    }
                } catch (e: AssertionError) {
                    throw e
                } catch (t: Throwable) {
                    debug("Find ad in global cache " + Log.getStackTraceString(t), Log.ERROR)
                }
            }
        }
        val ad = currentAd

        if (ad == null) {
            val error = if (Services.connectionMonitor.isConnected()) AdError.NOT_READY else AdError.NO_CONNECTION
            notifyShowFailed(error, null)
            return
        }
        // visibleAd is set before the checks below, so their failures come from a controller
        // already marked visible.
        visibleAd = this

        if (ad !is MediationScreenAd) return onAdFailedToShow(
            ad, AdError(
                0,
                "${ad::class} must implement ${MediationScreenAd::class.simpleName}"
            )
        )

        val impression = adTracker
        if (impression == null) {
            return onAdFailedToShow(ad, AdError(0, "Invalid state, impression not created"))
        }

        showStartTime = System.currentTimeMillis()

        if (isDebugLogEnabled(Log.VERBOSE))
            debug(ad.sourceName + ": Try show", Log.VERBOSE)
        shownActivityClass = Services.contextService.activityOrNull?.javaClass
        pendingActivityClass = null

        try {
            // The listener is set before showScreen so callbacks fired during the show reach this
            // controller.
            ad.setListener(this@ScreenAdController)

            ad.showScreen(this@ScreenAdController)
        } catch (t: Throwable) {
            // Any exception thrown by the show becomes a show failure for this ad.
            return onAdFailedToShow(ad, BidParseException("Show exception", t))
        }

        // If bit 1 of stateFlags is still clear after showScreen returns, an impression timeout
        // starts using screenad_break_dfs from the main settings, 4000 by default.
        if ((impression.stateFlags and 1) != 1)
            ScreenAdHelper.startImpressionTimeout(
                impression.mainAdManager.settings.getIntParameter(
                    "screenad_break_dfs",
                    4000
                ), 3, this@ScreenAdController
            )
    }

    fun showAdDelayed(timeoutMillis: Int, autoShow: Boolean) {
        // Every show reaches showAd through the main handler, even with a zero delay.
        CASHandler.main(timeoutMillis) { showAdOnMain(this@ScreenAdController, autoShow) }
    }

    fun show(activity: Activity?, autoShow: Boolean) {
        val appState = Services.contextService
        if (activity != null) {
            // The passed activity becomes the current one, and its Application fills the context
            // service when none is set.
            appState.activityHolder.set(activity)
            if (appState.application == null) {
                appState.application = activity.applicationContext as? Application
            }
        }

        autoShowMode = autoShow

        val tracker = MainSettings.createTask(7, request.casId)
        if (tracker != null) {
            tracker.setFormat(request.format)
            tracker.writer.name("show_mode")
            tracker.writer.value(if (autoShowMode) "A" else "M")
            CASHandler.work(tracker)
        }

        // Fast check may get only not zero time
        val time = getLoadDelay()
        // A positive load delay fails the show with code 11; e.g. 4,500 ms logs 4 seconds because
        // integer division truncates.
        if (time > 0) {
            val secMsg = "Ad will be available in " + time / 1000 + " seconds"
            debug(secMsg, Log.DEBUG)
            notifyShowFailed(AdError(11), null)
            return
        }
        showAdDelayed(0, autoShow)
    }

    final override fun destroy() {
        // A displayed ad cannot be destroyed; the call is dropped and nothing is released.
        if (visibleAd == this) {
            debug("The Destroy() call is ignored, the ad is still displayed", Log.DEBUG)
            return
        }

        super.destroy()
        setAdCallback(null)
        // Going through the setter also removes this controller from the appReturnSkipper list.
        autoShowEnabled = false
        try {
            pendingContent?.destroy()
            pendingContent = null
        } catch (e: AssertionError) {
            throw e
        } catch (t: Throwable) {
            debug("Destroy pending content " + Log.getStackTraceString(t), Log.ERROR)
        }
    }

    final override fun requestLoad(context: Context?, loadMode: Int) {
        // Loading while this controller's ad is on screen fails with code 12 instead of replacing
        // the visible ad.
        if (visibleAd == this) {
            val msg = "Ad load requested, but a screen ad is still being " +
                    "displayed. Please wait for the screen ad to be dismissed before loading a new one."
            debug(msg, Log.WARN)
            dispatchLoadFailure(AdError(12, "Ad load requested, but a screen ad is still being displayed"))
            return
        }

        val buffered = currentAd
        // An unexpired loaded ad is reported as loaded again rather than reloaded.
        if (buffered != null && !buffered.isExpired) {
            debug("Ad load requested, but an ad is already ready to be shown.", Log.DEBUG)
            onAdLoaded(buffered)
            return
        }

        // An ad parked during the last impression is used before any network load.
        pendingContent?.let {
            pendingContent = null
            if (isDebugLogEnabled(Log.VERBOSE))
                debug(it.sourceName + ": Restore as pending content", Log.VERBOSE)
            onAdLoadSuccess(request, it)
            return
        }

        super.requestLoad(context, loadMode)
    }

    override fun onLoadFailed(error: AdError) {
        val contentCallback = contentCallback
        // The content callback takes precedence; the load events fire only for InterstitialAd and
        // RewardedAd, and other subclasses report nothing.
        if (contentCallback != null) {
            contentCallback.onAdFailedToLoad(request.format, error)
            return
        }

        loadCallbacks?.let { event ->
            val type = when (this) {
                is InterstitialAd -> AdType.Interstitial
                is RewardedAd -> AdType.Rewarded
                else -> null
            }
            type?.also { format ->
                val message = error.message
                event.forEach {
                    try {
                        it.onAdFailedToLoad(format, message)
                    } catch (e: Throwable) {
                        Log.e("CAS.AI", "From event", e)
                    }
                }
            }
        }

    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // A load that finishes during an impression is parked in pendingContent instead of
        // replacing the visible ad.
        if (visibleAd == this) {
            pendingContent = ad
            if (isDebugLogEnabled(Log.VERBOSE)) {
                debug(ad.sourceName + ": Saved as pending content during impression", Log.VERBOSE)
            }
            return
        }

        super.onAdLoadSuccess(request, ad)
    }

    override fun onAdLoaded(ad: MediationAd) {
        // The content callback gets the impression tracker only if one exists; without a content
        // callback each load listener gets the ad type instead.
        contentCallback
            ?.also { callback -> adTracker?.also { callback.onAdLoaded(it) } }
            ?: run {
                loadCallbacks?.let { event ->
                    val adType = when (this) {
                        is InterstitialAd -> AdType.Interstitial
                        is RewardedAd -> AdType.Rewarded
                        else -> null
                    }
                    adType?.also { type ->
                        event.forEach {
                            try {
                                it.onAdLoaded(type)
                            } catch (e: Throwable) {
                                Log.e("CAS.AI", "From event", e)
                            }
                        }
                    }
                }
            }
    }
    // endregion

    // region AdCallback
    fun setAdCallback(callback: AdCallback?) {
        (request as ScreenAdRequest).adCallback = callback
    }

    fun notifyShowFailed(error: AdError, content: MediationAd?) {
        val message = "Show Failed: $error"
        if (content != null) {
            if (isDebugLogEnabled(Log.ERROR)) {
                debug(content.sourceName + ": " + message, Log.ERROR)
            }
        } else {
            debug(message, Log.ERROR)
        }

        // In auto show mode these error codes are not reported to callbacks
        val errorCode = error.code
        // In auto show mode codes 1, 11, 12 and 13 are only logged, e.g. code 13 from a background
        // process reaches no callback; in manual mode every code does.
        if (!autoShowMode
            || (errorCode != 1
                    && errorCode != 11
                    && errorCode != 12
                    && errorCode != 13)
        ) {
            try {
                contentCallback?.onAdFailedToShow(request.format, error)
                adCallback?.onShowFailed(error.message)
            } catch (e: AssertionError) {
                throw e
            } catch (t: Throwable) {
                debug("On Ad Failed To Show " + Log.getStackTraceString(t), Log.ERROR)
            }
        }
        // The AdCallback is dropped after every show failure.
        setAdCallback(null)

        val tracker = MainSettings.createTask(8, request.casId)
        if (tracker != null) {
            tracker.writer.name("error_code")
            tracker.writer.value(error.code)
            tracker.writer.name("show_mode")
            tracker.writer.value(if (autoShowMode) "A" else "M")
            val impression = adTracker
            // The task carries the impression only when both the failed content and a tracker
            // exist; otherwise it carries just the format.
            if (content == null || impression == null) {
                tracker.setFormat(request.format)
            } else {
                tracker.setContent(impression, null)
            }
            CASHandler.work(tracker)
        }
    }
    // endregion

    companion object {

        var pendingJob: CASJob? = null

        val lastCloseTime = AtomicLong()

        /**
         * The one controller whose ad is on screen, shared across all instances and formats.
         */
        var visibleAd: ScreenAdController? = null

        /**
         * Takes the global loader's main waterfall source unless the bidding source has a strictly
         * higher CPM; a missing waterfall source counts as -10.0, so any bidding source wins. E.g.
         * waterfall 1.2 and bidding 1.5 picks bidding, while equal prices keep waterfall; an ad
         * that is not a MediationScreenAd yields null.
         */
        private fun findCachedAd(data: MainAdAdapter, loader: ScreenAdController): MediationScreenAd? {
            val globalCached = data.getController(loader.request.format)?.loader ?: return null

            // Find waterfall or bidding depends on better ECPM
            var bestUnit = globalCached.waterfall.getMainSource()
            val bestCpm = bestUnit?.getCostPerMille() ?: -10.0
            val biddingUnit = globalCached.bidding.getMainSource()
            if (biddingUnit != null && bestCpm < biddingUnit.getCostPerMille()) {
                bestUnit = biddingUnit
            }
            return bestUnit?.prepareAd() as? MediationScreenAd
        }

        private fun showAdOnMain(controller: ScreenAdController, autoShow: Boolean) {
            controller.showAd(autoShow)
        }

        private fun cancelWaiting(loader: ScreenAdController) {
            CASUtils.dispatchEvents(loader.waitingEvent)
        }

        private fun notifyShown(controller: ScreenAdController, impression: CasAdContent) {
            // AssertionError is rethrown while other callback errors are logged through the
            // controller.
            try {
                controller.contentCallback?.onAdShowed(impression)
                controller.adCallback?.onShown(impression)
            } catch (e: AssertionError) {
                throw e
            } catch (t: Throwable) {
                controller.debug("On Ad Shown " + Log.getStackTraceString(t), Log.ERROR)
            }
        }

        private fun dismissOnMain(controller: ScreenAdController, ad: MediationAd) {
            controller.onAdClosed(ad)
        }
    }
}
