package com.velvovik.internal

import org.json.JSONObject
import java.util.Locale

internal object JsonMapper {

    /**
     * Copies the object's entries into a parameter map. Keys are lower-cased in Locale.ROOT, as
     * parameter lookups are; values stay as parsed (nested JSONObject and JSONArray included), and
     * JSON nulls are left out.
     */
    fun toMap(json: JSONObject): HashMap<String, Any> {
        // Sized to the entry count up front.
        val map = HashMap<String, Any>(json.length())
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.opt(key)
            if (value == null || value == JSONObject.NULL) continue
            // Keys that differ only by case collapse to one entry, and the later one in iteration
            // order wins.
            map[key.lowercase(Locale.ROOT)] = value
        }
        return map
    }
}
