/*
 * Holds an exchange bid payload and decides how an SDK loader should consume it. A payload
 * starting with '{' is parsed as JSON and sent to loadFromSignal or loadAd, depending on which
 * markup or signal fields it carries; any other text goes straight to loadAd. Malformed JSON, or
 * JSON without markup, throws, and the ad classes turn that into a load failure.
 */
package com.velvovik.adapters.exchange

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ExchangePayload(val payload: String) {

    private fun hasAdMarkup(json: JSONObject): Boolean {
        // A tagid together with adm or admurl counts as markup for the signal path, and this is
        // checked before plain adm.
        return json.has("tagid") && (json.has("adm") || json.has("admurl"))
    }

    /**
     * Looks for signaldata at the top level, then in its ext, then in each seatbid's bids and
     * their ext, and returns the first non-blank hit in that order.
     */
    fun findSignalData(json: JSONObject): String? {
        json.optNonBlankString("signaldata")?.let {
            return it
        }
        json.optJSONObject("ext")?.optNonBlankString("signaldata")?.let {
            return it
        }

        val seatBids = json.optJSONArray("seatbid") ?: return null
        for (seatIndex in 0 until seatBids.length()) {
            val seatBid = seatBids.optJSONObject(seatIndex) ?: continue
            val bids = seatBid.optJSONArray("bid") ?: continue
            for (bidIndex in 0 until bids.length()) {
                val bid = bids.optJSONObject(bidIndex) ?: continue
                bid.optNonBlankString("signaldata")?.let {
                    return it
                }
                bid.optJSONObject("ext")?.optNonBlankString("signaldata")?.let {
                    return it
                }
            }
        }
        return null
    }

    /**
     * A nested object counts as present and is returned as its JSON text; blank strings, numbers
     * and other values count as absent.
     */
    private fun JSONObject.optNonBlankString(name: String): String? {
        if (!has(name)) return null
        return when (val value = opt(name)) {
            is String -> value.takeIf { it.isNotBlank() }
            is JSONObject -> value.toString()
            else -> null
        }
    }

    fun isVast(): Boolean {
        return payload.contains("<VAST")
    }

    fun load(loader: PayloadLoader) {
        // The branch order decides the path: e.g. {"tagid":"a","adm":"x"} goes to loadFromSignal
        // through the first check, while {"adm":"x"} alone goes to loadAd.
        if (payload.startsWith('{')) {
            val json = JSONObject(payload)
            if (hasAdMarkup(json)) {
                loader.loadFromSignal(payload)
            } else if (json.optNonBlankString("adm") != null) {
                loader.loadAd(payload)
            } else if (findSignalData(json) != null) {
                loader.loadFromSignal(payload)
            } else {
                throw JSONException("No ad markup in the payload")
            }
        } else {
            loader.loadAd(payload)
        }
    }

}
