package com.velvovik.internal.services

import com.velvovik.mediation.core.MediationAd

/**
 * Ads handed to the app whose impressions have not expired yet.
 */
internal class ActiveAds {
    val lock = Any()
    val entries = ArrayList<ActiveAdEntry>()

    /**
     * Drops expired entries; the ad just updated is in use, so its entry is kept.
     */
    fun update(ad: MediationAd) {
        val now = System.currentTimeMillis()
        synchronized(lock) {
            // Compared by identity, not equals, so only this exact ad object keeps an expired
            // entry; expired entries of other ads go.
            entries.removeAll { it.expiresAt <= now && it.ad !== ad }
        }
    }

    /**
     * Forgets an ad its loader has let go of.
     */
    fun recycle(ad: MediationAd) {
        synchronized(lock) {
            entries.removeAll { it.ad === ad }
        }
    }
}
