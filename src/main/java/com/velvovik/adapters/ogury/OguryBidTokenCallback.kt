package com.velvovik.adapters.ogury

import com.velvovik.mediation.core.MediationAdSignalRequest
import com.ogury.ad.OguryBidTokenListener
import com.ogury.core.OguryError

/**
 * Passes the bid token from the SDK, or the reason it could not be made, to the signal request.
 */
class OguryBidTokenCallback(private val request: MediationAdSignalRequest) : OguryBidTokenListener {

    override fun onBidTokenGenerated(bidToken: String) {
        request.onSuccess(bidToken)
    }

    /**
     * The SDK error is converted by ErrorMapper before the signal request fails.
     */
    override fun onBidTokenGenerationFailed(error: OguryError) {
        request.onFailure(ErrorMapper.toAdError(error))
    }
}
