package com.velvovik.internal.main

import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.content.CasAdContent
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat
import org.json.JSONObject
import kotlin.math.roundToLong

/**
 * Runtime configuration of one CAS id, built from its mediation config (see [RemoteData] for the
 * JSON shape).
 */
internal class AdapterUnits(val casId: String, json: JSONObject) {

    /**
     * Parsed from the same JSON as the sections below; its tables have one row per AdFormat.value.
     */
    val remoteData = RemoteData(json)

    /**
     * Main settings: revenue flags, the interstitial interval and the screen ad parameters.
     */
    val settings = Section(json.optJSONObject("settings"))

    /**
     * Services section, read by each [ServiceModule].
     */
    val serviceModule = Section(json.optJSONObject("services"))

    fun createTask(event: Int): AnalyticsTask? = AnalyticsTask(casId, event)

    /**
     * Keeps the CPM shown for a bid whose price was not disclosed as the predefined price of its
     * source, the same entries BidRequestSource reads.
     */
    fun updateUnknownCPM(cpm: Float, source: Int, format: AdFormat) {
        // A format with no price row keeps nothing.
        val row = remoteData.prices[format.value] ?: return
        for (i in remoteData.sources.indices) {
            val network = remoteData.sources[i]
            // Only units of that source whose label ends in "Bid", and only columns the row has. A
            // source index past the row's end is skipped.
            if (i < row.size && network.source.id == source
                && network.label.endsWith("Bid")
            ) {
                // Every matching column is overwritten. Example: sources [X "XBid", X "XBid"] with
                // cpm 1.5 gives 1.5 in both columns.
                row[i] = cpm
            }
        }
    }

    /**
     * Adds the impression revenue to the lifetime total.
     */
    fun trackRevenue(content: CasAdContent, previousCpm: Double) {
        // Dollars to micros, rounded: 0.0025 becomes 2500.
        val micros = (content.revenue * 1_000_000.0).roundToLong()
        // Both totals change under one lock on Services, so readers holding that lock see them in
        // step.
        synchronized(Services) {
            Services.totalRevenueMicros += micros
            Services.impressionDepth++
        }
        // Logs only when the CPM the ad loaded with differs from the content's original CPM.
        if (previousCpm != content.originalCpm) {
            Services.debug(
                "Impression revenue $" + CASUtils.formatDecimal(content.revenue) +
                        ", loaded with CPM $" + CASUtils.formatDecimal(previousCpm), Log.VERBOSE
            )
        }
    }

    /**
     * One section of the config; a missing section reads every parameter as its default.
     */
    class Section(val config: JSONObject?) {

        val flags: Int
            get() = getIntParameter("flags", 0)

        /**
         * A missing key or section reads 1.0.
         */
        val revenueFactor: Float
            get() = (config?.optDouble("revenue_factor", 1.0) ?: 1.0).toFloat()

        val minInterval: Int
            get() = getIntParameter("min_interval", -1)

        /**
         * Seconds a banner stays before it is refreshed; -1 leaves the default.
         */
        val bannerRefresh: Int
            get() = getIntParameter("banner_refresh", -1)

        fun getParameter(key: String): Any? = config?.opt(key)

        /**
         * A missing section or key gives defaultValue.
         */
        fun getIntParameter(key: String, defaultValue: Int): Int =
            config?.optInt(key, defaultValue) ?: defaultValue
    }
}
