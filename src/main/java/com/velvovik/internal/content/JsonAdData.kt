/*
 * Parses one JSON string at construction into fixed ad unit fields and serves them through
 * getters. Missing keys take the org.json opt defaults, and a malformed string makes the
 * JSONObject constructor throw.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.MediationSource
import com.velvovik.sdk.AdFormat

import org.json.JSONObject

internal class JsonAdData(json: String) : AdUnitInfo {

    override val sourceName: String
    override val source: MediationSource
    override val format: AdFormat
    override val sourceUnitId: String
    override val creativeId: String?
    override val cpm: Double
    override val revenuePrecision: Int
    override val placement: String?

    init {
        val jObject = JSONObject(json)
        sourceName = jObject.optString("source")
        val code = jObject.optInt("sourceCode")
        source = MediationSource[code]
        // Codes 0 through 6 pick a format; any other or missing code, for example 9, falls back to
        // BANNER.
        format = when (jObject.optInt("formatCode")) {
            0 -> AdFormat.BANNER
            1 -> AdFormat.INTERSTITIAL
            2 -> AdFormat.REWARDED
            3 -> AdFormat.APP_OPEN
            4 -> AdFormat.NATIVE
            5 -> AdFormat.MEDIUM_RECTANGLE
            6 -> AdFormat.INLINE_BANNER
            else -> AdFormat.BANNER
        }
        sourceUnitId = jObject.optString("unit")
        // opt gives null for an absent key, and a present number becomes text, so 42 yields "42".
        creativeId = jObject.opt("creative")?.toString()
        cpm = jObject.optDouble("cpm", 0.0)
        revenuePrecision = jObject.optInt("precision", 0)
        placement = jObject.opt("placement")?.toString()
    }

    /**
     * Returns the parsed cpm unchanged, so a JSON without cpm reports revenue 0.0.
     */
    override val revenue: Double
        get() = cpm

    override val identifier: String?
        get() = sourceUnitId

    override val logTag: String get() {
        return format.label
    }

    override val unitLabel: String?
        get() = null

    /**
     * The CPM as the JSON gives it, the same value as cpm.
     */
    override val reportedCpm: Double
        get() = cpm

    fun getNetworkName(): String {
        return "custom"
    }

    override val sourceLabel: String
        get() = sourceName
}
