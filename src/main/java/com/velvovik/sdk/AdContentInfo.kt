package com.velvovik.sdk

interface AdContentInfo {

    val format: AdFormat

    /**
     * Kept for older callers; sourceCode carries the source value.
     */
    @Deprecated("Use new sourceCode instead")
    val sourceId: Int

    /**
     * Holds one of the AdSourceCode constants.
     */
    @get:AdSourceCode
    val sourceCode: Int
    val sourceName: String?
    val sourceUnitId: String?

    /**
     * Ad placement or location name.
     */
    val placement: String?

    val creativeId: String?

    /**
     * Get the revenue amount for this impression as the estimated CPM (Cost Per Mille).
     * This is the estimated revenue expressed as the cost per thousand impressions (CPM).
     *
     * You can use this value in `com.adjust.sdk.AdjustAdRevenue.setRevenue()` to track ad revenue,
     * as well as to calculate performance metrics such as your app's eCPM per source instance.
     *
     * @return The estimated revenue per thousand impressions (CPM).
     */
    val revenue: Double

    /**
     * Get the total lifetime revenue from the ad entity which is showing the ad.
     * @return The total lifetime revenue from the ad entity which is showing the ad.
     */
    val revenueTotal: Double

    /**
     * Get the ranking of the ad entity in the mediation waterfall sequence.
     * @return The ranking of the ad entity in the mediation waterfall sequence.
     */
    val impressionDepth: Int

    /**
     * Holds one of the AdRevenuePrecision constants and tells how far revenue can be relied on.
     */
    @get:AdRevenuePrecision
    val revenuePrecision: Int
}
