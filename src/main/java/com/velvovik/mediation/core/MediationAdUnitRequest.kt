package com.velvovik.mediation.core

import com.velvovik.sdk.AdFormat

/**
 * A request to load one ad unit of a network.
 */
interface MediationAdUnitRequest : MediationAdRequest {
    /**
     * Its field prefixes the unit parameters that getUnitId reads.
     */
    val format: AdFormat

    /**
     * An ad that reports no price is priced at this floor, since MediationAdBase starts at FLOOR
     * precision.
     */
    val floor: Double

    /**
     * The bid markup to load, or null for a waterfall load.
     */
    val bidResponse: String?

    val unitId: String

    val placement: String?

    fun forBannerAd(): MediationBannerAdRequest

    fun forNativeAd(): MediationNativeAdRequest

    fun forScreenAd(): MediationScreenAdRequest

    /**
     * Reads the parameter "<format field>_<key>", with the "mrec" suffix for medium rectangles
     * when randomAdType is set. An empty value gives null, and fails the request when
     * reportIfEmpty is set.
     */
    fun getUnitId(key: String, reportIfEmpty: Boolean, randomAdType: Boolean): String?
}
