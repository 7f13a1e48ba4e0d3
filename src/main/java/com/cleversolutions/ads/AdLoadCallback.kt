package com.cleversolutions.ads

/**
 * Load events of the manager's interstitial and rewarded ads, see MediationManager.onAdLoadEvent.
 */
interface AdLoadCallback {
    fun onAdLoaded(type: AdType)

    /**
     * The error text may be null, unlike AdError.message.
     */
    fun onAdFailedToLoad(type: AdType, error: String?)
}
