/*
 * Takes one ad request through loading. requestLoad checks the failure-callback guard and the load
 * cooldown, then posts loadAd, which fills the shared request, logs a load task and registers
 * itself as the load callback. The mediation layer answers through onAdLoadBegin, onAdLoadSuccess
 * and onAdLoadFailure. A bid gets a second content load, a success is delivered through
 * AdLoadedTask after getLoadDelay(), and a failure is reported, retried with growing delay when
 * auto load is on, and passed to onLoadFailed on the main thread. Each new loadJob is set only
 * after the previous one is cancelled.
 */
package com.velvovik.internal.content

import android.content.Context
import android.util.Log
import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.internal.content.screen.RewardedAd
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.services.AdRegistry
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

internal abstract class AdContentLoader(
    var context: Context?, val request: AdFormatRequest
) : MediationAdLoadCallback {

    /**
     * Pending delayed task for this loader, either a retry or the delivery of a loaded ad.
     */
    var loadJob: CASJob? = null

    /**
     * Set when a non-bid ad arrives; while true, loadAd and scheduleReload do nothing.
     */
    @JvmField
    var loaded = false
    /**
     * True from loadAd or retryLoad until a failure or a non-bid success clears it, so loads
     * cannot overlap.
     */
    var loading = false

    /**
     * Counts scheduled reloads and scales their delay; scheduleReload stops once this exceeds 50,
     * so at most 51 reloads are scheduled.
     */
    @JvmField
    var reloadAttempts = 0

    /**
     * Mean, is enabled auto reload on fail or expired.
     */
    @JvmField
    var autoLoadEnabled = request.format.isAdView && CAS.settings.loadingMode != 5

    /** How the current ad load was initiated. */
    @JvmField
    var loadMode = 0

    /**
     * Loader reported by onAdLoadBegin; a failure destroys it unless the error is TIMEOUT.
     */
    @JvmField
    var loader: MediationAdLoader? = null

    override val logTag: String get() = request.format.label

    /**
     * onAdapterReady runs only when the request's adapter is a MainAdAdapter that reports itself
     * initialized.
     */
    final override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        this.loader = loader
        val adapter = this.request.adapter
        if (adapter is MainAdAdapter && adapter.isInitialized()) {
            onAdapterReady(adapter)
        }
    }

    final override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        debug("Failed: $error", Log.WARN)
        loading = false
        if (error !== AdError.TIMEOUT) {
            // Errors thrown while the network destroys the ad are logged, except AssertionError,
            // which is rethrown; the same pattern guards every callback in these loaders.
            try {
                (loader as? MediationAd)?.destroy()
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                debug("On Destroy ad " + Log.getStackTraceString(e), Log.ERROR)
            }
            loader = null
        }
        loadJob?.cancelJob()
        loadJob = null

        // Failure report with error code, request latency and load mode; skipped when no adapter
        // matches the CAS ID or createTask(1) returns null.
        MainSettings.findAdapter(request.casId)?.adapterUnits
            ?.createTask(1)?.let {
                it.setFormat(this.request.format)
                val data = it.writer
                data.name("error_code")
                data.value(error.code)
                val elapsed = this.request.elapsedTime
                data.name("latency")
                data.value(elapsed)
                // Only modes 0 to 3 have a label, so mode 5, set while the failure callback runs,
                // writes no load_mode field.
                val mode = when (loadMode) {
                    0 -> "M"
                    1 -> "A"
                    2 -> "R"
                    3 -> "I"
                    else -> null
                }
                if (mode != null) {
                    data.name("load_mode")
                    data.value(mode)
                }
                CASHandler.work(it)
            }

        if (autoLoadEnabled) scheduleReload()
        onLoadError(error)
        dispatchLoadFailure(error)
    }

    /**
     * loadMode is 5 only while onLoadFailed runs on the main thread, which makes requestLoad
     * refuse a load started from inside that callback; afterwards it returns to 0 unless the
     * callback set another mode.
     */
    fun dispatchLoadFailure(error: AdError) {
        CASHandler.main {
            loadMode = 5
            try {
                onLoadFailed(error)
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                debug("On Ad Failed " + Log.getStackTraceString(e), Log.ERROR)
            }
            if (loadMode == 5) loadMode = 0
        }
    }

    abstract fun onLoadFailed(error: AdError)

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        loadJob?.cancelJob()
        // A bid is not the ad itself: its content is loaded with this loader as callback, so the
        // resulting ad comes back through this method, and a throw from that load becomes a
        // failure.
        if (ad is MediationAdBid) {
            if (isDebugLogEnabled(Log.VERBOSE))
                debug(ad.sourceName + ": Loaded bid, init load ad content", Log.VERBOSE)
            val adRequest = MediationAdFactory.buildRequest(ad, this, request)
            try {
                ad.loadAdContent(adRequest, 0.0, 0)
            } catch (t: Throwable) {
                onAdLoadFailure(adRequest, BidParseException("Load ad content", t))
            }
            return
        }
        loader = null
        loaded = true
        loading = false
        onLoadError(null)
        // AdLoadedTask reaches this loader only through a WeakReference, so the pending delivery
        // does not hold it strongly.
        val waitTime = getLoadDelay()
        if (waitTime > 0) debug("Wait of loaded callback after $waitTime ms", Log.DEBUG)
        loadJob = CASHandler.main(waitTime, AdLoadedTask(WeakReference(this), ad))
    }

    open fun onLoadError(error: AdError?) {}

    fun scheduleReload() {
        if (reloadAttempts > 50 || loaded) return
        reloadAttempts++
        val settings = MainSettings.findAdapter(request.casId)

        // Linear backoff: with the default reload_delay_sec of 6, the first reload waits 6000 ms
        // and the third 18000 ms.
        val reloadDelay = (settings?.getConfig()
            ?.getIntParameter("reload_delay_sec", 6) ?: 6) *
                1000 * reloadAttempts

        if (!loaded) {
            debug("Wait of automatic load ad after $reloadDelay ms", Log.DEBUG)
            loadJob?.cancelJob()
            loadJob = CASHandler.post(reloadDelay, AdRetryTask(WeakReference(this)))
        }
    }

    open fun getLoadDelay(): Int = Services.getLoadDelay()

    /**
     * A scheduled retry: a loader left running by a timed-out load is started again for the
     * request, otherwise the ad is loaded anew.
     */
    fun retryLoad(pending: MediationAdLoader?) {
        // With no pending loader, or while a load is busy or done, this falls back to loadAd,
        // which itself refuses busy or loaded states.
        if (pending == null || loading || loaded) {
            loadAd(request.format)
            return
        }
        loading = true
        request.setLoadCallback(this)
        CASHandler.work(request.loaderTask(pending))
    }

    fun scheduleLoad() {
        CASHandler.post {
            loadAd(request.format)
        }
    }

    open fun requestLoad(context: Context?, loadMode: Int) {
        if (this.loadMode == 5) {
            debug(
                "Loading a new ad directly from the onAdFailedToLoad() callback is not supported."
                        + " Please implement controlled retry logic to prevent continuous failed ad requests,"
                        + " especially in cases of poor or limited network connectivity.",
                Log.ERROR
            )
        } else {
            this.loadMode = loadMode
            val waitTime = getLoadDelay()

            // A cooldown over 60000 ms blocks the load. For a wait of 180000 ms, auto load retries
            // after 120000 ms; otherwise the log shows 2 minutes and the load fails with
            // AdError(11).
            if (waitTime > 60000) {
                if (autoLoadEnabled) {
                    val reloadDelay = waitTime - 60000
                    if (!loaded) {
                        debug("Wait of automatic load ad after $reloadDelay ms", Log.DEBUG)
                        loadJob?.cancelJob()
                        loadJob = CASHandler.post(reloadDelay, AdRetryTask(WeakReference(this)))
                    }
                } else {
                    val minutes = (waitTime - 60000) / 60000
                    debug("Load ad will be available in $minutes minutes", Log.DEBUG)
                    dispatchLoadFailure(AdError(11))
                }
            } else {
                // The context is stored only on this path, and loadAd uses it.
                if (context != null) this.context = context
                debug("Load ad instance [Mode $loadMode]", Log.DEBUG)
                scheduleLoad()
            }
        }
    }

    open fun onAdapterReady(mainAdapter: MainAdAdapter) {}

    /** Delivers the loaded ad to the implementation. */
    abstract fun onAdLoaded(ad: MediationAd)

    open fun loadAd(format: AdFormat) {
        if (loading || loaded) {
            debug("Loading Ad in progress, please wait for the load response", Log.DEBUG)
            return
        }
        // An empty CAS ID fails through the normal failure path, so reporting and auto reload
        // still apply.
        if (request.casId.isEmpty()) {
            onAdLoadFailure(
                request,
                AdError(
                    10,
                    "The CAS ID cannot be empty."
                            + " You can use `BuildConfig.APPLICATION_ID` to set CAS ID for your application"
                            + " or `demo` to test integration."
                )
            )
            return
        }

        loadJob?.cancelJob()
        loadJob = null
        loading = true
        request.format = format
        // A request without a session token starts a new session: only then is Services attached
        // to the context and the request registered with AdRegistry.
        val newSession = request.sessionToken == null
        if (newSession) context?.let {
            Services.attach(it)
        }
        // The context is dropped once used, so the loader does not hold it between loads.
        context = null
        if (Services.contextService.application == null) {
            onAdLoadFailure(request, AdError("Application context not found"))
            return
        }

        val adapter = MainSettings.getAdapter(request.casId)

        if (newSession) {
            if (format.isAdView && request is MediationBannerAdRequest) {
                AdRegistry.register(Services.applicationContext(), request)
            } else {
                AdRegistry.register(Services.applicationContext(), format.bit, request.casId)
            }
        }

        // The request is bound to the current adapter and session, and any bid response from the
        // previous load is cleared.
        request.adapter = adapter
        request.sessionToken = MainSettings.sessionToken
        request.unitId = "Core"
        request.bidResponse = null

        if (adapter.isInitializeStarted == null)
            Services.debug("Ad load was called before CAS SDK initialization started", Log.WARN)

        // Rewarded loaders log their load task as REWARDED whatever the request's format.
        val adFormat = if (this is RewardedAd) AdFormat.REWARDED else {
            request.format
        }

        adapter.adapterUnits.createTask(0)?.let {
            it.setFormat(adFormat)
            val data = it.writer
            val mode = when (loadMode) {
                0 -> "M"
                1 -> "A"
                2 -> "R"
                3 -> "I"
                else -> null
            }
            if (mode != null) {
                data.name("load_mode")
                data.value(mode)
            }
            it.run()
        }

        // Results of the load started here come back through onAdLoadBegin, onAdLoadSuccess and
        // onAdLoadFailure.
        request.setLoadCallback(this)
        request.initAdapter()
    }
}
