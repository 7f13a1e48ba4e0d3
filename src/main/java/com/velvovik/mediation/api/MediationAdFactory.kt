package com.velvovik.mediation.api

import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.http.TrackingUrlCall
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest

/**
 * Helpers for the mediation side: the log switch, tracking URLs, and content requests for bids.
 */
object MediationAdFactory {

    /**
     * Developer logs: the extra debug lines that the debug mode turns on.
     */
    fun isDevLogsEnabled(): Boolean = Services.isDebugMode()

    /**
     * Calls the URL in the background, retrying on network errors.
     */
    fun fireTrackingURL(url: String, callback: MediationTrackingURLCallback?) {
        TrackingUrlCall(url, callback).run()
    }

    /**
     * A copy of the request that loaded the bid, to load the bid's content with the result sent to
     * the callback.
     */
    fun buildRequest(
        ad: MediationAdBid,
        callback: MediationAdLoadCallback,
        request: MediationAdUnitRequest
    ): MediationAdContentRequest {
        // Only ContentRequest instances are accepted; any other request type throws
        // ClassCastException.
        val contentRequest = (request as ContentRequest).copyRequest()
        contentRequest.bidResponse = ad.bidResponse
        contentRequest.setLoadCallback(callback)
        return contentRequest
    }
}
