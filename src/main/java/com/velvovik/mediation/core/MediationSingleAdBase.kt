package com.velvovik.mediation.core

/**
 * Base of single ads; internalAdExpired is reset by the core when the unit starts a new load.
 */
abstract class MediationSingleAdBase : MediationAdBase(), MediationSingleAd {

    /**
     * Once set, isExpired stays true until the core resets the flag for a new load.
     */
    var internalAdExpired = false

    override fun isExpired(): Boolean = internalAdExpired
}
