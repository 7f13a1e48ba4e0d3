/*
 * Wraps a content request used to gather a bidding signal and keeps the last collected signal
 * string, registering itself as the request's load callback at construction. Its three ad load
 * callbacks only log at error level, so any load result routed here is reported and never acted
 * on.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.content.ContentRequest
import com.velvovik.mediation.debug
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

internal class BidSignalUnit(val request: ContentRequest): MediationAdLoadCallback {

    /**
     * Empty until OrtbBidRequest stores a signal; a non-empty value may be reused when the source
     * has `cache_signals` set to 1.
     */
    var signal = ""

    init {
        request.setLoadCallback(this)
    }

    override val logTag: String
        get() = "${request.format.label} > ORTB > ${request.unit?.identifier}"

    override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader) {
        debug("onAdLoadBegin called wrong callback", Log.ERROR)
    }

    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        debug("onAdLoadFailure called wrong callback", Log.ERROR)
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        debug("onAdLoadSuccess called wrong callback", Log.ERROR)
    }
}
