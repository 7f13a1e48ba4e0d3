package com.velvovik.internal.bidding

import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.content.banner.BannerSizeRequest
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd

/**
 * The request a MediationRtbAdapter fetches its bid with. It copies the unit request it is made
 * from, and it serves every format, because the adapter casts it to the request of the format it
 * bids for: banner, screen or native.
 */
internal class AdBidRequest(request: ContentRequest) :
    BannerSizeRequest(request.format, request.casId), MediationAdBidRequest,
    MediationAppOpenAdRequest, MediationInterstitialAdRequest, MediationRewardedAdRequest {

    init {
        // copyFrom copies the unit's parameters. The ids, unit and adapter it leaves alone are set
        // next.
        copyFrom(request)
        unitId = request.unitId
        unit = request.unit
        adapter = request.adapter
        // The params map is shared with the unit request, not copied.
        synchronized(request.lock) {
            // Read under the unit request's lock, which guards its params.
            params = request.params
        }
        if (request is MediationBannerAdRequest) {
            // Only a banner request carries a size, so other formats keep the default one.
            currentAdSize = request.adSize
        }
    }

    override fun onSuccess(ad: MediationScreenAd) {
        handleAdLoaded(ad, null)
    }
}
