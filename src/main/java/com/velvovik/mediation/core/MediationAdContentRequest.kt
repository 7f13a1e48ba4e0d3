package com.velvovik.mediation.core

/**
 * The request that loads the content of a won bid.
 */
interface MediationAdContentRequest : MediationAdUnitRequest {

    /**
     * Starts the load of the won bid's content through this request.
     */
    fun loadAdContent()
}
