/*
 * Read-only values describing an ad unit's price, revenue, creative, placement, format and
 * mediation source; as a DebugUnit it can also be passed to the debug logging helpers.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.MediationSource
import com.velvovik.mediation.DebugUnit
import com.velvovik.sdk.AdFormat

internal interface AdUnitInfo : DebugUnit {

    val cpm: Double

    val revenuePrecision: Int

    val creativeId: String?

    val unitLabel: String?

    val sourceUnitId: String?

    val placement: String?

    val source: MediationSource

    val format: AdFormat

    val revenue: Double

    val reportedCpm: Double

    val sourceName: String?

    val sourceLabel: String

    val identifier: String?

}
