package com.velvovik.internal.content

import com.velvovik.internal.mediation.MediationSource
import com.velvovik.sdk.AdFormat

import org.json.JSONObject

/**
 * Ad info parsed from a JSON string; a missing key falls back to an empty string, 0, 0.0 or null,
 * and malformed JSON makes the constructor throw JSONException.
 */
internal class JsonAdData(json: String) : AdUnitInfo {

    private val sourceName: String
    private val sourceType: MediationSource
    private val format: AdFormat
    private val sourceUnitId: String
    private val creativeId: String?
    private val cpm: Double
    private val revenuePrecision: Int
    private val placement: String?

    init {
        val jObject = JSONObject(json)
        sourceName = jObject.optString("source")
        val code = jObject.optInt("sourceCode")
        sourceType = MediationSource.getAdSource(code)
        // Codes 0 to 6 map to formats; any other value, and a missing key, give BANNER.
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
        // opt and toString keep a numeric creative or placement value as its text, for example 123
        // becomes "123", while a missing key stays null.
        creativeId = jObject.opt("creative")?.toString()
        cpm = jObject.optDouble("cpm", 0.0)
        revenuePrecision = jObject.optInt("precision", 0)
        placement = jObject.opt("placement")?.toString()
    }

    override fun getCpm(): Double {
        return cpm
    }

    override fun getCreativeId(): String? {
        return creativeId
    }

    override fun getFormat(): AdFormat {
        return format
    }

    override fun getLogTag(): String {
        return format.label
    }

    override fun getPlacement(): String? {
        return placement
    }

    override fun getRevenuePrecision(): Int {
        return revenuePrecision
    }

    override fun getSource(): MediationSource {
        return sourceType
    }

    override fun getSourceUnitId(): String {
        return sourceUnitId
    }

    override fun getUnitLabel(): String? {
        return null
    }

    /**
     * Revenue returns the same value as cpm.
     */
    override fun getRevenue2(): Double {
        return cpm
    }

    override fun getNetworkName(): String {
        return "custom"
    }

    /**
     * Gives back the raw "source" field, not the source parsed from sourceCode.
     */
    override fun getAdType2(): String {
        return sourceName
    }
}
