/*
 * Runs one ad request against a mediation network adapter from setup to result. It resolves the
 * adapter and unit id from layered parameters, initializes the network, then either collects
 * bidding signals or loads content. Outcomes are routed to a signal callback or a load callback.
 * The load callback, the signal callback and the queue owner are held only through weak
 * references, so a result is delivered only while its receiver still exists, and each callback is
 * cleared once it has been served. Requests waiting in a ControllerHolder queue run one at a time;
 * completeLoad hands control to the next queued request whose load callback is still alive.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.WeakOwner
import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.internal.http.HttpHelper.addUserAgent
import com.velvovik.internal.http.TrackingUrlCall
import com.velvovik.internal.main.ControllerHolder
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.mediation.InvalidMediationAdapter
import com.velvovik.internal.mediation.NetworkAdapterContent
import com.velvovik.internal.mediation.MediationRequestUnit
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.services.AdNotice
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationMutableAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationParameters
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply copyFrom and may override createLoader and isRequestAccepted; every other
 * entry point is final, so the callback, thread and queue rules below hold for all formats.
 */
internal abstract class ContentRequest(
    final override var format: AdFormat,
    casId: String
) : ContentRequestBase(casId),
    MediationAdUnitRequest, MediationInitAdCallback, MediationAdSignalRequest,
    MediationMutableAdUnitRequest, MediationAdContentRequest {

    /**
     * Used as a price value in three places: logRequestEvent reports it times 1000, rounded;
     * completeLoad treats a value below 0.01 as a reason to fail the whole queue; handleAdLoaded
     * copies it into an ad that reports no cost.
     */
    final override var floor: Double = 0.0
    /**
     * A non-null value sends loading to the IO pool instead of the work pool and gives copied
     * revenue a precision of 1 instead of 2.
     */
    final override var bidResponse: String? = null

    /**
     * Filled lazily by ensureAdapter from the unit's source, or directly by setSource.
     */
    var adapter: MediationAdapterBase? = null
    /**
     * A null reference in any of these owners means there is no receiver; each holds only a
     * WeakReference, so a receiver that is collected counts as gone.
     */
    val loadCallbackRef = WeakOwner<Any>(null)
    val signalCallbackRef = WeakOwner<Any>(null)
    val queueRef = WeakOwner<Any>(null)
    /**
     * Empty means not yet resolved; checkUnitId fills it, and startLoader and the UI loader do
     * nothing while it is still empty.
     */
    final override var unitId: String = ""

    /**
     * Read through the same unit, base and global lookup chain as getParameter.
     */
    final override val placement: String?
        get() = getParameter("cas_placement")?.toString()

    /**
     * Unchecked casts: a subclass that does not implement the target request type throws
     * ClassCastException here.
     */
    final override fun forBannerAd() = this as MediationBannerAdRequest

    final override fun forNativeAd() = this as MediationNativeAdRequest

    final override fun forScreenAd() = this as MediationScreenAdRequest

    final override fun getUnitId(
        key: String,
        reportIfEmpty: Boolean,
        randomAdType: Boolean
    ): String? {
        // A resolved unit id answers only the "id" key, and it ignores randomAdType; any other key
        // is always looked up again.
        if (unitId.isNotEmpty() && key == "id") return unitId
        // The name is the format's field, an underscore and the key; for key "id" the name is
        // "<field>_id", or "<field>_idmrec" when the mrec branch below applies.
        var paramName = "${format.field}_$key"

        if (randomAdType && !MainSettings.disableMrecUnits && format == AdFormat.MEDIUM_RECTANGLE) {
            paramName += "mrec"
        }

        val unitId: String? = getStrParameter(paramName)

        // A null value and an empty string are treated alike; with reportIfEmpty the failure
        // reaches onFailure as error code 10.
        if (unitId.isNullOrEmpty()) {
            if (reportIfEmpty) reportMissingUnitId(key)
            return null
        }

        return unitId
    }

    final override fun collectSignals(callback: MediationAdSignalCallback) {
        // Stored before ensureAdapter so that an adapter failure reaches the signal callback,
        // which onFailure serves ahead of the load callback.
        setSignalCallback(callback)
        val adapter = ensureAdapter() ?: return

        val task = Runnable {
            // Stored again when the task runs, so the callback is in place when the adapter is
            // called even if something cleared it in between.
            setSignalCallback(callback)
            // Start time for elapsedTime, which the success log reports.
            timestamp = System.currentTimeMillis()
            if (isDebugLogEnabled(Log.DEBUG)) {
                debug(
                    "Collect signals [$unitId; ${
                        if (CASHandler.isMainThread) "UI" else "BG"}]", Log.DEBUG)
            }
            try {
                adapter.collectSignals(this)

                // Check if signals success or failure called synchronously
                if (signalCallbackRef.reference?.get() is MediationAdSignalCallback) {
                    // Timeout parameter is in seconds
                    val timeout = adapter.config.getIntParameter("signal_timeout", 8) * 1000
                    // Any pending job is replaced by this request posted as the delayed job; with
                    // the default of 8 the delay is 8000 ms, and a value of 0 or less posts no
                    // timeout.
                    cancelJob()
                    if (timeout > 0) {
                        CASHandler.post(timeout, this)
                    }
                }
            } catch (_: ActivityNotFoundException) {
                // A missing Activity is reported as error code 0; any other throwable is wrapped
                // as a BidParseException.
                onFailure(AdError(
                    0, "Required context (Activity) not found"))
            } catch (t: Throwable) {
                onFailure(BidParseException("Collect signals exception", t))
            }
        }
        // in_ui_signals defaults to 1 for adapter id 4 and to 0 for every other adapter; only the
        // value 1 runs the task on the main thread, and any other value posts it.
        if (adapter.config.getIntParameter(
                "in_ui_signals", if (adapter.config.adapterId == 4) {
                    1
                } else 0
            ) == 1) {
            CASHandler.main(task)
        } else {
            CASHandler.post(task)
        }
    }

    final override fun getParameter(key: String): Any? {
        // Lookup order is the unit, then the base class, then the global extras; the first
        // non-null value wins, so a unit value hides a global one.
        val params = unit?.getParameter(key)
        return params ?: super.getParameter(key) ?: Services.globalExtras[key]
    }

    final override val logTag: String get() {
        // The load callback's tag wins when a callback is present; otherwise the tag combines the
        // format label and the adapter tag.
        getLoadCallback()?.logTag?.also { return it }

        return "${format.label} > ${adapter?.logTag ?: "(Adapter not set)"}"
    }

    final override fun initAndCollectSignals(callback: MediationAdSignalCallback) {
        // The callback that is stored decides in onInitAdSuccess which path follows
        // initialization.
        setSignalCallback(callback)
        initAdapter()
    }

    final override fun initAndLoadAd(callback: MediationAdLoadCallback) {
        setLoadCallback(callback)
        initAdapter()
    }

    /**
     * Skips adapter initialization; the callback must be set first, because loadAdContent stops
     * when none is stored.
     */
    final override fun loadAd(callback: MediationAdLoadCallback) {
        setLoadCallback(callback)
        loadAdContent()
    }

    final override fun onInitAdSuccess() {
        // A pending signal callback takes precedence, so a request holding both kinds of callback
        // collects signals rather than loading.
        val callback = signalCallbackRef.reference?.get() as? MediationAdSignalCallback
        if (callback != null) {
            // Start collect signals after initialize SDK
            collectSignals(callback)
        } else {
            // Start request after initialize SDK
            loadAdContent()
        }
    }

    final override fun onInitAdFailure(error: AdError) {
        onFailure(error)
    }

    final override fun onSuccess(signalsData: String) {
        // Cancels the signal timeout. The callback is cleared before it is called, so a second
        // success only logs that the callback is lost.
        cancelJob()
        val callback = signalCallbackRef.reference?.get() as? MediationAdSignalCallback
        if (callback != null) {
            setSignalCallback(null)
            if (isDebugLogEnabled(Log.DEBUG)) {
                debug("Signals [${elapsedTime} ms]: ${signalsData.replace('\n', ' ')}",
                    Log.DEBUG)
            }
            try {
                callback.onSignalAdSuccess(signalsData)
            } catch (err: AssertionError) {
                // AssertionError is rethrown; any other throwable from the receiver is logged so
                // that it cannot break the adapter's call stack.
                throw err
            } catch (t: Throwable) {
                debug("Signal success ${Log.getStackTraceString(t)}", Log.ERROR)
            }
        } else {
            debug("Collect signals success but callback is lost", Log.WARN)
        }
    }

    /**
     * Signal failures are served first and end the method; only when no signal callback exists
     * does the load path below run.
     */
    final override fun onFailure(error: AdError) {
        error.logFailed(this)
        cancelJob()
        val signalCallback = signalCallbackRef.reference?.get() as? MediationAdSignalCallback
        if (signalCallback != null) {
            setSignalCallback(null)
            try {
                signalCallback.onSignalAdFailure(error)
            } catch (err: AssertionError) {
                throw err
            } catch (t: Throwable) {
                debug("Signal failure ${Log.getStackTraceString(t)}", Log.ERROR)
            }
            return
        }

        val loadCallback = getLoadCallback()
        // With no load callback the queue is still advanced, with a null cause so that the lost
        // request does not fail its queue.
        if (loadCallback == null) {
            debug("Ad load failure after request completed", Log.ERROR)
            completeLoad(null)
            return
        }

        // A timeout keeps the load callback, so a late handleAdLoaded can still deliver the ad;
        // every other error clears it.
        if (error != AdError.TIMEOUT) {
            setLoadCallback(null)
        }

        val lossUrl = findParameter("cas_loss_url")?.toString()
        // The loss URL is fired only when the auction-loss placeholder in it has been replaced; a
        // URL that still holds the literal placeholder is skipped.
        if (lossUrl != null && !lossUrl.contains("\${AUCTION_LOSS}")) {
            debug("Loss notice on load content failed", Log.VERBOSE)

            val request = Request.Builder().url(lossUrl).addUserAgent()
            TrackingUrlCall(request, this, 0).run()
        }

        // The queue is advanced before the callback runs, so a callback that throws cannot stall
        // the queued requests.
        completeLoad(error)

        var resultError = error
        try {
            val unit = unit
            // A configuration error, code 10, from a non-core unit with a nonzero source gets the
            // source name and a support note added before it is delivered.
            if (unit != null
                && resultError.code == 10
                && unit.source.id != 0
                && !unit.isCoreUnit
            ) {
                val message = "Invalid configuration ${unit.source.name}: " +
                        resultError.message + " Please contact support with CAS ID for assistance."
                resultError = AdError(10, message)
            }
            loadCallback.onAdLoadFailure(this, resultError)
        } catch (err: AssertionError) {
            throw err
        } catch (t: Throwable) {
            debug("Load failure ${Log.getStackTraceString(t)}", Log.ERROR)
        }
    }

    final override fun setSource(network: Int) {
        // Network 0 selects the main unit and its adapter and sets unitId to "Main", so
        // checkUnitId accepts the request at once.
        if (network == 0) {
            unit = MainSettings.mainUnit
            adapter = MainSettings.getAdapter(casId)
            unitId = "Main"
            return
        }
        val config = adapter?.config
        // Setting the network that is already active keeps the current unit and adapter; switching
        // clears the unit and takes the source's adapter.
        if (config != null && config.adapterId == network) return
        unit = null
        adapter = MediationSource[network].getAdapter(true)
    }

    final override fun setSourceId(id: Int) {
        setSource(MediationSource.networkOf(id))
    }

    /**
     * Returns the cached adapter or resolves one from the unit's source and caches it. A missing
     * source or an invalid adapter is reported through onFailure before null is returned, so
     * callers only need to stop.
     */
    fun ensureAdapter(): MediationAdapterBase? {
        var result = adapter
        if (result != null) return result

        val source = unit?.source
        if (source == null) {
            onFailure(BidParseException("Not set required info to load ad", Error()))
            return null
        }
        result = source.getAdapter(true)
        if (result === InvalidMediationAdapter) {
            onFailure(AdError(7))
            return null
        }
        adapter = result
        return result
    }

    fun initAdapter() {
        val adapter = ensureAdapter() ?: return
        if (!checkUnitId(adapter.config)) return
        try {
            // A null result means initialization is not started here and no callback is called
            // from this method.
            val adRequest = adapter.prepareIfAllowed(casId, this)
            if (adRequest != null) {
                if (adapter.config.unit == null) {
                    adapter.config.unit = unit
                }
                // The request's params are copied into the adapter request under lock, so they
                // reach the adapter before initialize runs.
                synchronized(lock) {
                    val params = params
                    if (params != null) {
                        for ((key, value) in params) {
                            adRequest.setParameter(key, value)
                        }
                    }
                }
                adRequest.initialize()
            }
        } catch (t: Throwable) {
            onFailure(BidParseException("Initialize adapter exception", t))
        }
    }

    fun checkUnitId(request: NetworkAdapterContent): Boolean {
        // An id that is already resolved is kept. Adapter ids 0, 11, 17, 23, 45 and 57 need no id
        // field, and the unit label serves as the unit id for them.
        if (unitId.isNotEmpty()) return true
        // Most systems uses 'id'.
        var idField = "id"
        var unitFieldAlt: String? = null
        val sourceId = request.adapterId
        if (sourceId == 0 || sourceId == 11 || sourceId == 17
            || sourceId == 23 || sourceId == 45 || sourceId == 57
        ) {
            idField = ""
        }
        if (idField.isEmpty()) {
            unitId = unitLabel
            return true
        }

        // A network-specific field is tried before the generic "id"; when both are missing the
        // failure names the specific field.
        when (sourceId) {
            2 -> unitFieldAlt = "AdUnit"
            4, 8, 9 -> unitFieldAlt = "PlacementID"
            13 -> unitFieldAlt = "zoneID"
        }
        if (unitFieldAlt != null && loadUnitIdParam(request, unitFieldAlt)) return true

        if (loadUnitIdParam(request, idField)) return true

        reportMissingUnitId(unitFieldAlt ?: idField)
        return false
    }

    fun loadUnitIdParam(sourceConfig: NetworkAdapterContent, key: String): Boolean {
        // For any format other than native, keys carrying the native field are tried first. For
        // key "id" the name is "<field>_<nativefield>_id", and ad-view formats also try
        // "<field>_<nativefield>id". A hit switches format to NATIVE, which changes the loader
        // that createLoader later picks.
        val adaptiveUnitFieldType = AdFormat.NATIVE
        var result = if (format != adaptiveUnitFieldType) {
            val adaptivePrefix = "${format.field}_${adaptiveUnitFieldType.field}"
            var value: Any? = getParameter("${adaptivePrefix}_$key")
            if (value == null && format.isAdView() && key == "id") {
                value = getParameter(adaptivePrefix + key)
            }
            if (value != null) {
                format = adaptiveUnitFieldType
            }
            value
        } else null

        if (result == null) {
            var typeFieldName = ""
            // Medium rectangles read a key ending in "mrec" when the adapter's uniq_mrec is 1; it
            // defaults to 1 for the adapter ids listed and to 0 for all others.
            if (!MainSettings.disableMrecUnits && format == AdFormat.MEDIUM_RECTANGLE) {
                val defaultValue = when (sourceConfig.adapterId) {
                    9, 13, 18, 30, 32, 38, 47, 50, 62, 65, 70, 71, 73 -> 1
                    else -> 0
                }
                if (sourceConfig.getIntParameter(
                        "uniq_mrec", defaultValue) == 1) {
                    typeFieldName = "mrec"
                }
            }
            result = getParameter("${format.field}_${key}${typeFieldName}")
        }
        // Any non-null value is accepted and stored as text, even an empty one.
        if (result != null) {
            unitId = result.toString()
            return true
        }
        return false
    }

    fun reportMissingUnitId(key: String) {
        // A unit label ending in "Bid" gets the unsupported-bidding message; both cases fail the
        // request with code 10.
        val message = if (unitLabel.endsWith("Bid")) {
            "${format.label} Unit for Bidding Ad not supported"
        } else {
            "Required ${format.label} Unit Id not set for key '$key'"
        }
        onFailure(AdError(10, message))
    }

    fun handleAdReady(ad: MediationAd) {
        handleAdLoaded(ad, null)
    }

    /**
     * Wraps startLoader so that any throwable becomes a load failure rather than escaping onto the
     * handler thread.
     */
    fun loaderTask(loader: MediationAdLoader?): Runnable = Runnable {
        try {
            startLoader(loader)
        } catch (t: Throwable) {
            onFailure(BidParseException("Load source ad failed", t))
        }
    }

    final override fun loadAdContent() {
        // Without a load callback the queue is advanced and no loading starts.
        if (getLoadCallback() == null) {
            debug("Callback lost due loading process", Log.ERROR)
            completeLoad(null)
            return
        }

        val adapter = ensureAdapter() ?: return
        if (!checkUnitId(adapter.config)) return

        val loaderTask = loaderTask(null)
        // Default mask of formats loaded on the UI thread depends on the adapter
        val defaultLoadTask = when (adapter.config.adapterId) {
            2, 10, 70 -> if (format == AdFormat.NATIVE) 0 else format.bit
            4, 74 -> format.bit
            11, 57 -> if (format.isAdView()) 0 else format.bit
            else -> 0
        }
        if (adapter.config.getIntParameter(
                "in_ui_load", defaultLoadTask) and format.bit == format.bit) {
            CASHandler.main(loaderTask)
        } else if (bidResponse != null) {
            CASHandler.postIO(loaderTask)
        } else {
            CASHandler.work(loaderTask)
        }
    }

    /**
     * The base class accepts every request; subclasses may narrow this.
     */
    open fun isRequestAccepted(request: MediationAdUnitRequest): Boolean {
        return true
    }

    fun startLoader(loader: MediationAdLoader?) {
        // An unresolved unit id ends the load silently, without any callback.
        if (unitId.isEmpty()) return
        if (isDebugLogEnabled(Log.DEBUG)) {
            debug("Load Ad [${unitId}; \$${CASUtils.formatDecimal(
                floor)}; ${if (CASHandler.isMainThread) "UI" else "BG"}; ${
                bidResponse?.take(40)?.replace("\n", "")?.plus("...") ?: ""}]", Log.DEBUG)
        }
        if (getLoadCallback() == null) {
            debug("Callback lost due loading process", Log.ERROR)
            completeLoad(null)
            return
        }

        // Resets the start time used by elapsedTime for the load latency.
        timestamp = System.currentTimeMillis()
        // A loader passed in, as completeLoad does with the queue's core loader, is used as it is;
        // otherwise one is created from the adapter, and creation failures end here.
        val source = loader ?: run {
            try {
                val adapter = ensureAdapter() ?: return
                createLoader(adapter)
            } catch (th: ActivityNotFoundException) {
                onFailure(AdError(0, "Required context (Activity) not found"))
                return
            } catch (t: Throwable) {
                onFailure(BidParseException("Adapter loader exception", t))
                return
            }
        }
        // onAdLoadBegin is called even when no loader was created.
        getLoadCallback()?.onAdLoadBegin(this, source)
        if (source != null) {
            // A work loader runs on the current thread. A loader that is also a UI loader then
            // gets loadAdUI on the main thread as well, unless the work call threw.
            if (source is MediationAdLoaderWork) {
                try {
                    source.loadAd(this)
                } catch (th: ActivityNotFoundException) {
                    onFailure(AdError(0, "Required context (Activity) not found"))
                    return
                } catch (t: Throwable) {
                    onFailure(BidParseException("Loader Work exception", t))
                    return
                }
            }

            if (source is MediationAdLoaderUI) {
                CASHandler.main(Runnable {
                    try {
                        // Checked again on the main thread, after the post, before the UI load
                        // starts.
                        if (unitId.isNotEmpty()) {
                            source.loadAdUI(this)
                        }
                    } catch (th: ActivityNotFoundException) {
                        onFailure(AdError(
                            0, "Required context (Activity) not found"))
                    } catch (th: Throwable) {
                        onFailure(BidParseException("Loader UI exception", th))
                    }
                })
            }
        }
    }

    /**
     * Fails the request with code 10.
     */
    fun failNotImplemented() {
        onFailure(AdError(10, "Format not implemented"))
    }

    @Throws(JSONException::class)
    open fun createLoader(adapter: MediationAdapterBase): MediationAdLoader? {
        // Format values 0, 5 and 6 all load as banner requests; any unmapped value fails through
        // failNotImplemented and yields no loader.
        return when (format.value) {
            0, 5, 6 -> adapter.loadAd(this as MediationBannerAdRequest)
            1 -> adapter.loadAd(this as MediationInterstitialAdRequest)
            2 -> adapter.loadAd(this as MediationRewardedAdRequest)
            3 -> adapter.loadAd(this as MediationAppOpenAdRequest)
            4 -> adapter.loadAd(this as MediationNativeAdRequest)
            else -> {
                failNotImplemented()
                null
            }
        }
    }

    fun reportUnitEvent(event: Int, error: AdError) {
        // Without a unit nothing is reported.
        val unit = unit ?: return
        CASHandler.work(AdNotice(event, casId, error, format, unit.source.code, unit.label))
    }

    /**
     * Parameters attached from the unit by the bid factory; findParameter falls back to them.
     */
    var parameters: MediationParameters? = null

    /**
     * The unit's own chain wins; the bid factory's parameters serve only as a fallback.
     */
    fun findParameter(key: String): Any? {
        return getParameter(key) ?: parameters?.getParameter(key)
    }

    /**
     * Copies the network data the request carries under the key ("rtb", "unit" or "sbid") into
     * the network settings. False when the request carries none.
     */
    fun applyNetworkData(settings: MediationParameters, key: String): Boolean {
        val data = getParameter(key) ?: return false
        // Data that is present but is not a JSONObject copies nothing, yet still returns true.
        if (data is JSONObject) {
            for (name in data.keys()) settings.setParameter(name, data.get(name))
        }
        return true
    }

    /**
     * A unit working on this request failed outside the request's own callbacks: the pending
     * timeout is cancelled and the failure is logged under the unit.
     */
    fun handleLoadFailure(error: AdError, unit: MediationRequestUnit) {
        cancelJob()
        error.logFailed(unit)
    }

    fun logRequestEvent(event: Int, handler: String, cause: AdError?) {
        // A null task from MainSettings means no event is recorded.
        val task = MainSettings.createTask(event, casId) ?: return
        task.setFormat(format)
        val sourceId = unit?.source?.id ?: 0
        task.writer.name("source_id")
        task.writer.value(sourceId)
        task.writer.name("label")
        task.writer.value(unitLabel)
        val unitId = unitId
        if (unitId != null) {
            task.writer.name("unit_id")
            task.writer.value(unitId)
        }
        // Cost is floor times 1000, rounded: a floor of 1.2345 is written as 1235.
        task.writer.name("cost")
        task.writer.value((floor * 1000.0).roundToInt())
        task.writer.name("handler")
        task.writer.value(handler)
        val elapsed = elapsedTime
        // Latency is written only when positive, and error_code only when a cause is given.
        if (elapsed > 0L) {
            task.writer.name("latency")
            task.writer.value(elapsed)
        }
        if (cause != null) {
            task.writer.name("error_code")
            task.writer.value(cause.code)
        }
        CASHandler.work(task)
    }

    fun copyRequest(): AdFormatRequest {
        // Fields set after copyFrom overwrite whatever it set for them.
        val newRequest = MainSettings.createRequest(casId, format)
        newRequest.copyFrom(this)
        newRequest.unitId = unitId
        newRequest.unit = unit
        newRequest.adapter = adapter
        newRequest.bidResponse = bidResponse
        newRequest.floor = floor
        synchronized(lock) {
            newRequest.params = params
        }
        return newRequest
    }

    /**
     * Null when no callback was set, when it was cleared, or when the callback object was
     * collected.
     */
    fun getLoadCallback() = loadCallbackRef.reference?.get() as? MediationAdLoadCallback?

    fun isCallbackAlive(): Boolean {
        if (getLoadCallback() != null) return true
        val level: Int
        val message: String
        if (unitId.isEmpty()) {
            level = Log.DEBUG
            message = "The request was successful, but the loader has already been destroyed."
        } else {
            level = Log.ERROR
            message = "The ad content has been loaded, but the ad instance has been lost." +
                    " Please make sure that destroy() is called for each created ad instance."
        }
        debug(message, level)
        completeLoad(null)
        return false
    }

    /**
     * Complete load process and pull from queue controller.
     */
    fun completeLoad(cause: AdError?) {
        // Only requests that joined a queue through setQueueEntry do anything here.
        val parent = queueRef.reference?.get() as? ControllerHolder
        if (parent != null) {
            setQueueEntry(null)
            // A failure of a full-screen request with a floor below 0.01, for example 0.0, fails
            // the whole queue through parent.fail and starts no further request.
            if (cause != null && floor < 0.01 && !format.isAdView()) {
                parent.fail(cause)
                return
            }

            var nextRequest: ContentRequest? = null
            synchronized(parent.lock) {
                val current = parent.current
                // Only the current request, or any request when nothing is current, advances the
                // queue; queued requests whose load callbacks are gone are dropped, not started.
                if (current == null || this === current) {
                    parent.current = null
                    while (parent.queue.isNotEmpty()) {
                        val possibleNext = parent.queue.removeFirst()
                        if (possibleNext.getLoadCallback() == null) continue
                        parent.current = possibleNext
                        nextRequest = possibleNext
                        break
                    }
                    if (nextRequest == null) {
                        debug("Load queue done", Log.VERBOSE)
                    }
                } else {
                    // A request that was not current is simply taken out of the queue.
                    debug("Load queue completed not active request", Log.VERBOSE)
                    parent.queue.remove(this)
                }
            }
            val request = nextRequest
            if (request != null) {
                request.debug("Load queue continue, left ${parent.queue.size}", Log.VERBOSE)
                request.setQueueEntry(parent)
                // The next request is started outside the lock, with the queue's core as its
                // loader, and becomes the queue entry.
                CASHandler.work(request.loaderTask(parent.core))
            }
        }
    }

    fun setQueueEntry(entry: ControllerHolder?) {
        // The holder is referenced weakly, so a queue that is collected ends the chain.
        queueRef.reference = if (entry != null) {
            WeakReference(entry)
        } else {
            null
        }
    }

    fun setLoadCallback(callback: MediationAdLoadCallback?) {
        loadCallbackRef.reference = if (callback != null) {
            WeakReference(callback)
        } else {
            null
        }
    }

    fun setSignalCallback(callback: MediationAdSignalCallback?) {
        signalCallbackRef.reference = if (callback != null) {
            WeakReference(callback)
        } else {
            null
        }
    }

    fun handleAdLoaded(ad: MediationAd, owner: ContentRequest?) {
        // Cancels the pending timeout, then fills in the unit id and source when the ad left them
        // unset.
        cancelJob()
        val unit = unit
        if (ad.unitId.isEmpty()) {
            ad.unitId = unitId
        }
        if (ad.source == 0) {
            if (unit != null) {
                ad.source = unit.source.id
            } else {
                val adapter = adapter
                if (adapter != null) {
                    ad.source = adapter.config.adapterId
                }
            }
        }
        // An ad reporting zero cost takes the floor unless it is a bid ad or its precision is 0. A
        // floor of 0.5 with no bid response gives costPerMille 0.5 and precision 2.
        if (ad.costPerMille == 0.0 && ad.revenuePrecision != 0 && ad !is MediationAdBid) {
            ad.costPerMille = floor
            ad.revenuePrecision = if (bidResponse == null) 2 else 1
        }

        ad.logLoaded(this)
        val callback = getLoadCallback()
        // When the receiver is gone the loaded ad is destroyed, and the queue is advanced through
        // isCallbackAlive.
        if (callback == null) {
            isCallbackAlive()
            try {
                ad.destroy()
            } catch (err: AssertionError) {
                throw err
            } catch (t: Throwable) {
                debug("On Destroy ad ${Log.getStackTraceString(t)}", Log.ERROR)
            }
            return
        }

        val creativeId = findParameter("cas_bid_crid") as? String
        if (creativeId != null && ad.creativeId == null) {
            ad.creativeId = creativeId
        }

        if (ad !is MediationAdBid) {
            // Core units of sources 2, 13 and 18 are labelled with their own network code; the
            // name becomes "Lost" when the ad came from another source.
            var unitInfo = ad.extras as? MediationUnitInfo
            if (unitInfo == null && unit != null) {
                var network = "cas"
                var name: String = unit.label
                val alternateNetwork = if (unit.isCoreUnit) {
                    when (unit.source.id) {
                        2 -> "gad"
                        13 -> "max"
                        18 -> "is"
                        else -> null
                    }
                } else null
                if (alternateNetwork != null) {
                    if (unit.source.id != ad.source) name = "Lost"
                    network = alternateNetwork
                }
                unitInfo = MediationUnitInfo(name, network)
                ad.extras = unitInfo
            }
            if (unitInfo != null) {
                val requestParams = params
                if (!requestParams.isNullOrEmpty()) {
                    // Request params are merged into the unit info's map under lock, overwriting
                    // keys the map already had.
                    synchronized(lock) {
                        val target = unitInfo.params ?: HashMap()
                        for ((key, value) in requestParams) {
                            target[key] = value
                        }
                        unitInfo.params = target
                    }
                }
            }
        }

        // The callback is cleared and the queue advanced before success is delivered, so the
        // result is reported once and the next request can start; owner lets a wrapping request
        // appear as the source.
        setLoadCallback(null)
        completeLoad(null)
        callback.onAdLoadSuccess(owner ?: this, ad)
    }

    /**
     * Subclasses copy their own state here; copyRequest then sets the shared fields.
     */
    abstract fun copyFrom(request: MediationAdUnitRequest)

    fun finalize() {
    }

}
