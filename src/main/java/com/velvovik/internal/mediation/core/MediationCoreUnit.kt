/*
 * Wraps one ContentRequest as a mediation loader that can keep a loaded ad for a later request.
 * loadAd first fails any pending request. It then either hands over a cached ad that still meets
 * the new floor, or destroys that ad and starts a fresh load through the request's adapter with
 * this object as the load callback. onAdLoadSuccess and onAdLoadFailure settle pendingRequest, and
 * updateStatus pushes each status change to the weak event handler.
 */
package com.velvovik.internal.mediation.core

import android.util.Log
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.main.AdController
import com.velvovik.internal.mediation.NetworkMediationInfo
import com.velvovik.internal.mediation.WeakEventHandler
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationInternalEventUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

internal class MediationCoreUnit(val request: ContentRequest) : MediationLoader,
    MediationAdLoadCallback, MediationInternalEventUnit {

    private var loader: MediationAdLoader? = null

    private var ad: MediationAd? = null

    /**
     * This is the caller waiting for the current load. Each loadAd fails it with Aborted and
     * replaces it, and it is cleared when a result is delivered, on pause and on resume.
     */
    var pendingRequest: ContentRequest? = null

    /**
     * The codes used here are: 1 initial, 10 set when a load starts, 2 ad cached, 12 failed, 15
     * paused.
     */
    @JvmField
    var status: Int = 1

    @JvmField
    var error: AdError? = null

    override fun getStatus(): Int = status

    override fun getError(): AdError? = error

    private var eventHandler: WeakEventHandler? = null

    override fun setCallback(callback: WeakEventHandler?) {
        eventHandler = callback
    }

    override fun getCostPerMille(): Double = request.floor

    override fun isAdCached(): Boolean = status == 2

    override val logTag: String
        get() = request.format.label + " > Core"

    /**
     * The not-null assertion throws if request.unit is null, so callers need a request that
     * already has a unit.
     */
    override fun getNetworkInfo(): MediationInfo = request.unit!!

    override fun getSourceName(): String = request.unit!!.net

    override fun getRevenuePrecision(): Int = 0

    override fun toggleIgnoreMode() {
    }

    override fun getVersionInfo(): String = request.adapter?.sdkVersion.orEmpty()

    /**
     * Stores the status and sends event code 0 to the event handler. With no handler set, only the
     * field changes.
     */
    fun updateStatus(status: Int) {
        this.status = status
        val callback = eventHandler
        if (callback != null) {
            callback.onEvent(this, 0)
        }
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        // The old pending request is failed before it is replaced, so its caller still gets a
        // result.
        pendingRequest?.onFailure(AdError("Aborted"))
        ad?.let { ad ->
            this.ad = null

            // A cached ad is reused only if its CPM meets the new floor and the request accepts
            // it. For example, a cached CPM of 2.5 is applied for floor 2.0 but destroyed for
            // floor 3.0.
            if (request.floor <= ad.costPerMille && this.request.isRequestAccepted(request)) {
                if (isDebugLogEnabled(Log.DEBUG)) {
                    debug(ad.sourceName + ": Apply cached previously Ad", Log.DEBUG)
                }
                (request as ContentRequest).handleAdReady(ad)
                return
            }
            if (isDebugLogEnabled(Log.DEBUG)) {
                debug(ad.sourceName + ": The ad will be destroyed due to a change in the request parameters", Log.DEBUG)
            }
            // An AssertionError is rethrown. Any other failure while destroying the stale ad is
            // only logged, so the new load still starts.
            try {
                ad.destroy()
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                debug("Destroy not used ad " + Log.getStackTraceString(e), Log.ERROR)
            }
        }

        pendingRequest = request as ContentRequest
        // The floor is set explicitly after copyFrom and the bid response is reset. Status becomes
        // 10 before initAdapter so that it is already set when load callbacks arrive.
        this.request.copyFrom(request)
        this.request.floor = request.floor
        this.request.bidResponse = null

        updateStatus(10)
        this.request.setLoadCallback(this)
        this.request.initAdapter()
    }

    /**
     * Returns a fresh unit on a copied request when core_parallel is 1. The default is 1 only for
     * adapterId 2. Returns null when the request has no unit.
     */
    override fun getWork(): MediationAdLoaderWork? {
        val unit = request.unit
        if (unit != null) {
            val localSettings = unit.source.content
            if (localSettings.getIntParameter(
                    "core_parallel", if (localSettings.adapterId == 2) 1 else 0
                ) == 1
            ) {
                return MediationCoreUnit(request.copyRequest())
            }
        }
        return null
    }

    /**
     * Detaches the load callback and drops the pending request and loader, then reports status 15.
     */
    override fun pause() {
        request.setLoadCallback(null)
        pendingRequest = null
        loader = null
        error = null
        updateStatus(15)
    }

    override fun resume() {
        pendingRequest = null
    }

    override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        this.loader = loader
    }

    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        this.error = error
        loader = null
        updateStatus(12)
        // Codes 2 and 6, code 10 and bid parse errors are reported as unit events 512, 4 and 16
        // and leave pendingRequest in place. Only other errors fail and clear it.
        when (error.code) {
            2,
            6 -> this.request.reportUnitEvent(512, error)
            10 -> this.request.reportUnitEvent(4, error)
            else -> {
                if (error is BidParseException) {
                    this.request.reportUnitEvent(16, error)
                } else {
                    pendingRequest?.onFailure(error)
                    pendingRequest = null
                }
            }
        }
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        error = null
        updateStatus(2)
        val pending = pendingRequest
        pendingRequest = null
        loader = null

        // With no caller, or with one whose callback is gone, the ad is kept so the next loadAd
        // can reuse it.
        if (pending == null || !pending.isCallbackAlive()) {
            this.ad = ad
            if (isDebugLogEnabled(Log.DEBUG)) {
                debug("${ad.sourceName}: Save not used ad for next request", Log.DEBUG)
            }
            return
        }
        pending.handleAdReady(ad)
    }

    /**
     * Registers with the controller only when the given info is the very same object as this
     * request's unit.
     */
    override fun loadAd2(data: NetworkMediationInfo, format: AdFormat, controller: AdController) {
        if (request.unit === data) {
            controller.addLoader(this, format)
        }
    }
}
