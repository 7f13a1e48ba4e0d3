package com.cleversolutions.ads

/**
 * Information about a shown ad impression, passed to AdCallback, AdPaidCallback and AdViewListener.
 */
interface AdStatusHandler {
    val adType: AdType

    /**
     * Cost per mille of the impression.
     */
    val cpm: Double

    /**
     * 0 - floor or estimated, 1 - precise, 2 - undisclosed.
     */
    val priceAccuracy: Int

    /**
     * Version of the network SDK that served the ad.
     */
    val versionInfo: String
    /**
     * The network name is printed by the example on show and on banner presentation.
     */
    val network: String
    val cpmTag: String?
    val identifier: String?
    val creativeIdentifier: String?
    val lifetimeRevenue: Double
    val impressionDepth: Int
}
