package com.velvovik.mediation.core

/**
 * A request for a client-side bid; it is also the request of its format.
 */
interface MediationAdBidRequest : MediationAdUnitRequest
