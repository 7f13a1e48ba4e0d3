package com.cleversolutions.ads

/**
 * AdCallback that also receives the revenue of each impression.
 */
interface AdPaidCallback : AdCallback {
    /**
     * The revenue is read from ad, for example its cpm and priceAccuracy.
     */
    fun onAdRevenuePaid(ad: AdStatusHandler)
}
