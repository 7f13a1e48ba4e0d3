/*
 * Holds one native ad image as a value object: its type, url, width and height. Instances built
 * from the same values, whether parsed from JSON or passed in directly, are equal and hash alike.
 */
package com.velvovik.adapters.exchange

import org.json.JSONObject

class NativeImage(
    val type: Int,
    val url: String,
    val width: Int,
    val height: Int
) {
    /**
     * A missing "type", "w" or "h" key becomes 0, and a missing "url" key becomes an empty string.
     */
    constructor(json: JSONObject) : this(
        json.optInt("type", 0),
        json.optString("url", ""),
        json.optInt("w", 0),
        json.optInt("h", 0)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is NativeImage) return false

        return type == other.type &&
                url == other.url &&
                width == other.width &&
                height == other.height
    }

    override fun hashCode(): Int {
        var result = type
        // Multiplying by 31 before each add mixes every field into the hash in order.
        result = 31 * result + url.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        return "XNativeImage(type=$type, url=$url, width=$width, height=$height)"
    }
}
