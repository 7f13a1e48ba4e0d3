/*
 * Tracks one network unit's ad request through its lifecycle. requestLoad sets status 10 and
 * registers the unit as the ContentRequest's load callback. onAdLoadBegin arms a floor timeout,
 * and onAdLoadSuccess or onAdLoadFailure store the ad or error and report to the linked
 * SourceContainer. status, the loaded ad and request.timestamp are the shared state: applyError
 * writes a penalty deadline into request.timestamp, and shouldSkipRequest checks it before the
 * next load. prepareAd hands out the loaded ad, and destroyAd releases it and returns the unit to
 * idle.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.WeakOwner
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationInternalEventUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationSingleAd
import com.velvovik.mediation.core.MediationSingleAdBase
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import kotlin.math.min

internal open class MediationRequestUnit(val request: ContentRequest) : MediationInternalEventUnit,
    MediationAdLoadCallback {

    /**
     * getResponseHandler reads this holder; load results reach a SourceContainer only while
     * reference?.get() returns non-null.
     */
    val handlerRef = WeakOwner<SourceContainer>(null)
    var loader: MediationAdLoader? = null
    var ad: MediationAd? = null
    @JvmField
    var error: AdError? = null
    /**
     * Retry penalty in seconds, grown by applyError; -1 means it has not yet been seeded from
     * getFloorPenaltySec.
     */
    var retryDelaySec = -1

    // 1 initial, 2 idle, 10 loading, 11 single ad presented, 16 ignored
    @JvmField
    var status = 1

    /**
     * Asserts request.unit is non-null, so it throws if the request has no unit.
     */
    val networkUnit: NetworkMediationInfo
        get() = request.unit!!

    final override fun getNetworkInfo(): MediationInfo = networkUnit

    final override fun getStatus() = status

    fun getSource(): Int {
        val ad = ad
        return if (ad != null) ad.source else networkUnit.source.id
    }

    fun setSource(value: Int) {
        ad?.source = value
    }

    final override fun getSourceName(): String {
        val ad = ad
        if (ad != null) {
            val name = ad.sourceName
            if (name != null) {
                return name
            }
        }
        return networkUnit.source.name
    }

    fun setSourceName(value: String?) {
    }

    /**
     * Before an ad is loaded this is the request floor, the same value setCostPerMille writes.
     */
    final override fun getCostPerMille(): Double {
        val ad = ad
        return if (ad != null) ad.costPerMille else request.floor
    }

    override fun getRevenuePrecision(): Int {
        val ad = ad
        return ad?.revenuePrecision ?: 2
    }

    final override fun getError() = error

    final override fun getVersionInfo(): String {
        return networkUnit.source.getAdapter(true).adapterVersion
    }

    fun getResponseHandler() = handlerRef.reference?.get()

    /**
     * Only while loading, it cancels the request's pending job and posts the request to run after
     * the floor timeout. A timeout of 0 or less leaves only the cancel.
     */
    final override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        this.loader = loader
        if (loader is MediationSingleAdBase) {
            loader.internalAdExpired = false
        }
        if (status == 10) {
            val request = this.request
            val floorTimeoutMs = getFloorTimeoutMs()
            request.cancelJob()
            if (floorTimeoutMs > 0) {
                CASHandler.post(floorTimeoutMs, request)
            }
        }
    }

    /**
     * Code 8 keeps the current ad; any other code destroys it first. applyError then sets the
     * retry penalty with fail=false.
     */
    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        if (error.code != 8) {
            destroyAd()
        }
        applyError(error, false)
        if (error is BidParseException) {
            this.request.reportUnitEvent(16, error)
        }
        val handler = getResponseHandler()
        if (handler == null) {
            debug("Response Handler not set", Log.WARN)
            return
        }
        handler.setActiveSource(this, false)
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        applyError(null, false)
        // When the loader reports this unit itself as the ad, nothing is stored, so the source and
        // cost getters fall back to the network unit and floor.
        this.ad = if (ad === this) null else ad

        // Update retry penalty timer to 1 attempt of failure.
        retryDelaySec = -1

        val handler = getResponseHandler()
        if (handler == null) {
            debug("Response Handler not set", Log.WARN)
            return
        }
        handler.setActiveSource(this, true)
    }

    /**
     * A null ad gives false, because null == false is false; a unit that is still loading is never
     * cached.
     */
    override fun isAdCached(): Boolean = !isRequestActive() && ad?.isExpired == false

    override val logTag: String get() {
        val handlerTag = getResponseHandler()?.logTag
        val unitTag = networkUnit.identifier
        return "${handlerTag ?: "Unlinked"} > $unitTag"
    }

    /**
     * Statuses 10, 11 and 16 all count as active, so ignored units are also skipped.
     */
    fun isRequestActive() = status >= 10

    open fun getFloorPenaltySec() = networkUnit.source.content
        .getIntParameter("floor_penalty_sec", 30)

    /**
     * floor_timeout is read in seconds; the default 10 becomes 10000 ms.
     */
    open fun getFloorTimeoutMs() = networkUnit.source.content
        .getIntParameter("floor_timeout", 10) * 1000

    fun setCostPerMille(value: Double) {
        request.floor = value
    }

    /**
     * @return `true` if skipped due to penalty time, single ad in use or already loading and false if we can load now.
     */
    fun shouldSkipRequest(): Boolean {
        // A presented single ad still in use blocks reloading; otherwise it is destroyed, which
        // sets status 2, and a load is allowed at once.
        if (status == 11) {
            // Check if loaded as single ad and in use
            val loadedAd = ad
            if (loadedAd is MediationSingleAd && loadedAd.isInstanceInUse) {
                if (isDebugLogEnabled(Log.VERBOSE))
                    debug("${loadedAd.sourceName}: Skipped as Single Ad in use", Log.VERBOSE)
                return true
            }

            // Destroy unused loaded ad and allow reload
            destroyAd()
            return false
        }
        if (isRequestActive()) return true

        // applyError stores the penalty deadline here as wall-clock milliseconds; 0 means no
        // penalty.
        val skipUntil = request.timestamp
        if (skipUntil == 0L) return false

        val skipTimeMs = skipUntil - System.currentTimeMillis()
        if (skipTimeMs > 0) {
            debug(
                "Skipped with penalty ${skipTimeMs} ms",
                Log.VERBOSE
            )
            return true
        }
        return false
    }

    open fun prepareAd(): MediationAd? {
        // Take the loaded ad for presentation; a single ad stays linked to this unit
        val ad = ad
        if (ad != null && isDebugLogEnabled(Log.VERBOSE)) debug(
            "${ad.sourceName}: Prepare Ad to present",
            Log.VERBOSE
        )
        // A single ad stays referenced with status 11 so shouldSkipRequest can check whether it is
        // still in use; any other ad is detached.
        if (ad is MediationSingleAd) {
            // Single ad can be loaded again after destroy.
            status = 11
        } else {
            // Remove completed ad
            this.ad = null
            status = 2
        }
        error = null
        request.bidResponse = null
        return ad
    }

    fun applyError(error: AdError?, fail: Boolean) {
        this.error = error
        // Every result leaves the unit idle unless it is in ignore mode, which only
        // toggleIgnoreMode leaves.
        if (status != 16) status = 2
        if (error == null) {
            request.timestamp = 0L
            retryDelaySec = -1
            return
        }
        // Maps the error code to a retry penalty in ms. Code 1 gives none; codes 2, 6 and 10 and
        // any failure with fail=true give 10 minutes.
        val timeMs = when (error.code) {
            1 -> 0

            2, 6 -> {
                if (networkUnit.isCoreUnit) {
                    request.reportUnitEvent(512, error)
                }
                600000
            }

            8 -> if (Services.isDebugMode()) 600000 else 10000

            9 -> 10000

            10 -> {
                request.reportUnitEvent(4, error)
                600000
            }

            else -> {
                if (fail || error is BidParseException)
                    600000
                else {
                    // Grows the penalty by a third each time, capped at 500 s. With the default 30
                    // this gives 40, 53 and then 70 s; a seed of 0 keeps it at 0 with no delay.
                    if (retryDelaySec == -1) {
                        retryDelaySec = getFloorPenaltySec()
                    }
                    if (retryDelaySec != 0) {
                        retryDelaySec = min(retryDelaySec + retryDelaySec / 3, 500)
                        retryDelaySec * 1000
                    } else 0
                }
            }
        }
        // A zero penalty clears the deadline instead of setting it to now.
        request.timestamp = if (timeMs == 0) 0L else System.currentTimeMillis() + timeMs
    }

    final override fun toggleIgnoreMode() {
        // Leaving ignore mode also drops any pending penalty, so the unit can load at once.
        if (status == 16) {
            status = 2
            request.timestamp = 0L
        } else status = 16
    }

    fun requestLoad(queued: ContentRequest?) {
        // Repeat calls while loading are dropped. The callback is registered before initAdapter so
        // that results arrive at this unit.
        if (status == 10) return

        error = null
        ad = null
        status = 10
        if (queued != null) request.copyFrom(queued)
        request.setLoadCallback(this)
        request.initAdapter()
    }

    open fun destroyAd() {
        val loadedAd = ad
        if (loadedAd != null) {
            val logInfo = "Destroy ${
                if (loadedAd is MediationAdBid) "Bid" else "Ad"
            }"
            if (isDebugLogEnabled(Log.VERBOSE)) debug(
                "${loadedAd.sourceName}: $logInfo",
                Log.VERBOSE
            )
            // The field is cleared before destroy runs, so the unit drops the ad even if destroy
            // throws. AssertionError is rethrown and any other throwable is only logged.
            ad = null
            try {
                loadedAd.destroy()
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                debug("On Destroy ad ${Log.getStackTraceString(e)}", Log.ERROR)
            }
        }
        status = 2
        error = null
        // This is the same cancelJob call that onAdLoadBegin makes before it posts the floor
        // timeout.
        request.cancelJob()
    }

    open fun destroy() {
        destroyAd()
    }
}
