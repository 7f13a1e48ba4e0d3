package com.velvovik.internal.main

import com.velvovik.internal.mediation.NetworkMediationInfo
import com.velvovik.sdk.AdFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Mediation tables of one CAS id, parsed from the mediation config. The config is one JSON object;
 * [MainAdAdapter.applyConfig] hands each part to its parser:
 * ```
 * {
 *   "sources": [                       // network units, parsed by NetworkMediationInfo(json)
 *     {"id": 4, "net": "InMobi", "label": "InMobi", "lvl": 0,
 *      "settings": {"banner_id": "123"}}  // unit params: an object or its JSON string
 *   ],
 *   "frequencies": [[1, 0], [1, 1]],   // row per AdFormat.value, column per "sources" index:
 *                                      // a value above 0 puts the unit into that format
 *   "prices": [[0.5, 0], [2.0, 1.2]],  // same shape: the unit's floor CPM in that format
 *   "formatFlags": [0, 1],             // per AdFormat.value: 1 runs the waterfall together with
 *                                      // bidding, 2 makes the waterfall keep its winner place
 *   "bidToken": "abc",                 // not empty: units with server_bid_flow 1 (default) bid
 *   "bidEndpoint": "https://...",      // through one server-side ORTB request to this URL
 *   "networkAppId": "app-id",          // app id of source 2
 *   "networkAppKey": "sdk-key",        // SDK key of source 13
 *   "adapters": [{"code": 4, "net": "InMobi", "endpoint": "https://..."}],
 *                                      // AdapterRegistry.configure; other keys: adapter params
 *   "core": {"load_units": 3},         // MediationSettings of formats with several core units
 *   "settings": {"flags": 512, "revenue_factor": 0.9, "min_interval": 30, "reload_delay_sec": 6,
 *                "disable_mrec_units": 0},
 *                                      // AdapterUnits.settings, also the main adapter params
 *   "services": {"consentPlatform": 2, "privacyPolicyUrl": "https://..."}  // ConsentManager
 * }
 * ```
 * In a format, units labelled "Core..." or "...Core" are its core units. Of the others, a unit
 * whose request carries bid data bids, and the rest form the waterfall, highest floor first: the
 * highest "lvl" loads first and each failed round lets the next lower lvl in.
 */
internal class RemoteData(json: JSONObject) {

    /**
     * List order is the column order of frequencies and prices.
     */
    val sources: List<NetworkMediationInfo>

    /**
     * One row per AdFormat.value; a missing row is null.
     */
    val frequencies = readTable(json.optJSONArray("frequencies"))

    val prices = readTable(json.optJSONArray("prices"))

    /**
     * Missing entries stay 0; entries past the format count are ignored.
     */
    val formatFlags = IntArray(AdFormat.values().size)

    /**
     * optString gives "" for a missing key, so a missing value and an empty one both read as null.
     */
    val bidToken: String? = json.optString("bidToken").ifEmpty { null }

    val networkAppId: String? = json.optString("networkAppId").ifEmpty { null }

    val networkAppKey: String? = json.optString("networkAppKey").ifEmpty { null }

    init {
        val array = json.optJSONArray("sources")
        val list = ArrayList<NetworkMediationInfo>()
        if (array != null) {
            for (i in 0 until array.length()) {
                // getJSONObject throws on an entry that is not an object. That fails the whole
                // config, and loadConfig reports it as invalid.
                list.add(NetworkMediationInfo(array.getJSONObject(i)))
            }
        }
        sources = list

        val flags = json.optJSONArray("formatFlags")
        if (flags != null) {
            for (i in 0 until minOf(flags.length(), formatFlags.size)) {
                // A non-numeric entry reads 0.
                formatFlags[i] = flags.optInt(i)
            }
        }
    }

    private fun readTable(table: JSONArray?): Array<FloatArray?> {
        return Array(AdFormat.values().size) { format ->
            val row = table?.optJSONArray(format) ?: return@Array null
            // A non-numeric cell reads 0.
            FloatArray(row.length()) { row.optDouble(it, 0.0).toFloat() }
        }
    }
}
