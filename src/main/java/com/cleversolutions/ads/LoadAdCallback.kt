package com.cleversolutions.ads

/**
 * Result of one ad load, called once.
 */
interface LoadAdCallback {
    fun onAdLoaded()

    /**
     * Called in place of onAdLoaded; only one of the two is called for a load.
     */
    fun onAdFailedToLoad(error: AdError)
}
