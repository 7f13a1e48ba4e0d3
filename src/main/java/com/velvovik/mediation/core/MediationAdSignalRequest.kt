package com.velvovik.mediation.core

/**
 * A request to collect the bidding signals (token) of a network.
 */
interface MediationAdSignalRequest : MediationAdRequest {
    val unitId: String

    /**
     * Delivers the collected signals; onFailure is the other way to end the request.
     */
    fun onSuccess(signalsData: String)
}
