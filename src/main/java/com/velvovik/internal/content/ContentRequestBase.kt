/*
 * Base for a single ad load request. It keeps the CAS id, the start timestamp and an optional
 * unit, and reads the application, activity, privacy and targeting from Services on every access.
 * The same object also serves as its own timeout job. A non-null jobHandler marks the job as
 * active: run fails the request with a timeout, and cancelJob removes the pending callback.
 * onFailure logs the error and cancels the job, and the logging helpers print the time elapsed
 * since timestamp.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.mediation.NetworkMediationInfo
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationTargeting
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.AdError

internal abstract class ContentRequestBase(casId: String) : BaseMediationParameters(),
    CASJob, MediationAdRequest {

    final override var casId: String = casId
    final override var timestamp: Long = 0L
    /**
     * Optional network unit; when set, it adds its parameter keys and supplies unitLabel.
     */
    var unit: NetworkMediationInfo? = null

    /**
     * Read and written from different threads; isJobActive, run and cancelJob all depend on
     * whether it is null.
     */
    @Volatile
    final override var jobHandler: Handler? = null

    final override val context: Application
        get() = Services.contextService.application

    final override val uiContext: Activity?
        get() = Services.contextService.activityOrNull

    final override val privacy: MediationUserPrivacy
        get() = Services.privacy

    final override val targeting: MediationTargeting
        get() = Services.targeting

    final override val contextService: ContextService
        get() = Services.contextService

    override fun onFailure(error: AdError) {
        error.logFailed(this)
        cancelJob()
    }

    /**
     * Returns the current activity, or reports AdError(13) through onFailure and returns null, so
     * callers must stop when they get null.
     */
    final override fun requireUIContext(): Activity? {
        val activity = uiContext
        if (activity != null) return activity
        onFailure(AdError(13))
        return null
    }

    final override val parameterKeys: Set<String>
        get() {
            // Builds a new HashSet so the base set is never changed; for example, base {a, b} with
            // unit {b, c} gives {a, b, c}.
            val baseKeys = super.parameterKeys
            val unitKeys = unit?.parameterKeys
            return if (unitKeys != null) HashSet<String>(baseKeys).apply { addAll(unitKeys) }
            else baseKeys
        }

    final override val unitLabel: String
        get() = unit?.label ?: ""

    final override val isTestRequest: Boolean
        get() = Services.isTestMode()

    final override val isJobActive: Boolean
        get() = jobHandler != null

    /**
     * Stays 0 until timestamp is set to a positive value, so an unstarted request logs "0 ms".
     */
    val elapsedTime: Long
        get() = if (timestamp > 0) System.currentTimeMillis() - timestamp else 0L

    // Job timeout: fails the request if it is still waiting
    final override fun run() {
        // Clearing the handler before onFailure makes a second run do nothing, and makes the
        // cancelJob inside onFailure a no-op.
        if (jobHandler != null) {
            jobHandler = null
            onFailure(AdError.TIMEOUT)
        }
    }

    final override fun cancelJob() {
        jobHandler?.removeCallbacks(this)
        jobHandler = null
    }

    fun MediationAd.logLoaded(logger: DebugUnit) {
        if (logger.isDebugLogEnabled(Log.DEBUG)) {
            val requestTime = elapsedTime
            // A negative elapsed time is printed as "After timeout" instead of a number.
            val elapsedText = if (requestTime < 0) "After timeout" else "$requestTime ms"
            val actionText = if (this is MediationAdBid) "Bid " else "Content loaded "
            val sourceText = sourceName
            val priceText = "$" + CASUtils.formatDecimal(costPerMille)
            logger.debug("$sourceText: $actionText$priceText [$elapsedText]", Log.DEBUG)
        }
    }

    fun AdError.logFailed(logger: DebugUnit) {
        // Codes 10 and 8, and any BidParseException, log at WARN; every other error logs only at
        // VERBOSE.
        val logLevel = when (code) {
            10, 8 -> Log.WARN

            else -> if (this is BidParseException) Log.WARN else Log.VERBOSE
        }
        if (logger.isDebugLogEnabled(logLevel)) {
            val requestTime = elapsedTime
            val elapsedText = if (requestTime < 0) "After timeout" else "$requestTime ms"
            logger.debug("Failed: $this [$elapsedText]", logLevel)
        }
    }

}
