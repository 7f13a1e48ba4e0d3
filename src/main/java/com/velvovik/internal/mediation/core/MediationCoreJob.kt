/*
 * Schedules a delayed reload for a mediation request unit on the shared job handler.
 * scheduleRefresh cancels any earlier posting, then posts the job for the time left until
 * request.timestamp. When the job runs, it clears jobHandler and, if that time has passed, hands
 * itself to the response handler when that handler is a MediationCoreHandler.
 */
package com.velvovik.internal.mediation.core

import android.os.Handler
import android.util.Log
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.MediationRequestUnit
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob

internal class MediationCoreJob(request: ContentRequest) : MediationRequestUnit(request), CASJob {

    /**
     * ThreadJobHandler.postJob sets this when it queues the job with a delay of 50 ms or more. It
     * is volatile so that a clear on one thread is seen on another.
     */
    @Volatile
    final override var jobHandler: Handler? = null

    override val logTag: String
        get() = (getResponseHandler()?.logTag ?: "Unlinked") + " > " + networkUnit.label

    override val isJobActive: Boolean
        get() = jobHandler != null

    override fun cancelJob() {
        jobHandler?.removeCallbacks(this)
        jobHandler = null
    }

    /**
     * jobHandler is cleared first so that isJobActive reads false. If the job fires while the
     * timestamp is still at least 1 ms ahead, nothing is handed on.
     */
    override fun run() {
        jobHandler = null
        // Pass the job to the core handler once the scheduled time has come
        if (request.timestamp - System.currentTimeMillis() < 1) {
            (getResponseHandler() as? MediationCoreHandler)?.onJobReady(this)
        }
    }

    override fun getFloorPenaltySec(): Int =
        networkUnit.source.content.getIntParameter("core_penalty_sec", 10)

    override fun getFloorTimeoutMs(): Int =
        networkUnit.source.content.getIntParameter("core_timeout", 0) * 1000

    fun scheduleRefresh() {
        cancelJob()
        // Only status 12 with error code 3 gets a refresh. In any other state the job stays
        // cancelled.
        if (status == 12 && error?.code == 3) {
            // For example, a timestamp 30000 ms ahead gives a delay of 30000. A past timestamp
            // gives a negative delay, which postJob runs or posts at once.
            val delay = request.timestamp - System.currentTimeMillis()
            debug("Schedule auto refresh after $delay ms", Log.VERBOSE)
            CASHandler.post(delay.toInt(), this)
        }
    }

    override fun destroyAd() {
        super.destroyAd()
        // Cancelling after the parent teardown keeps a queued refresh from firing for a destroyed
        // ad.
        cancelJob()
    }
}
