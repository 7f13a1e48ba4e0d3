/*
 * Parses a native ad JSON response into the fields that ExchangeNativeAd renders, and validate
 * explains why a result can't be shown. The constructor reads the root object, or its nested
 * native object, and collects the privacy URL, the link, the trackers and the assets. Validation
 * checks for a click URL first, then for renderable content and a usable image.
 */
package com.velvovik.adapters.exchange

import org.json.JSONArray
import org.json.JSONObject

internal class NativeAdData(json: JSONObject) {

    /**
     * Data asset values indexed by their numeric type, 0 through 12; types outside that range are
     * dropped.
     */
    val assets = arrayOfNulls<String>(13)
    val impressionTrackers = ArrayList<String>()
    val clickTrackers = ArrayList<String>()

    var fallbackUrl: String? = null; private set
    var clickUrl: String? = null; private set
    var privacyUrl: String? = null; private set
    var title: String? = null; private set
    var icon: NativeImage? = null; private set
    var mainImage: NativeImage? = null; private set

    init {
        // Accepts either a wrapper with a native member or the native object itself.
        val root = json.optJSONObject("native") ?: json
        privacyUrl = root.optNonBlankString("privacy")
        parseLink(root)
        root.optJSONArray("imptrackers")?.let { trackers ->
            for (i in 0 until trackers.length()) {
                trackers.optStringAt(i)?.let {
                    impressionTrackers.add(it)
                }
            }
        }
        // Event tracker URLs join the impression list without any check of their event type.
        root.optJSONArray("eventtrackers")?.let { trackers ->
            for (i in 0 until trackers.length()) {
                trackers.optJSONObject(i)?.optNonBlankString("url")?.let {
                    impressionTrackers.add(it)
                }
            }
        }
        root.optJSONArray("assets")?.let { assets ->
            for (i in assets.length() - 1 downTo 0) {
                val asset = assets.optJSONObject(i) ?: continue
                // An asset's link is read only while no click URL has been found, whether from the
                // root or from an asset after it in the array.
                if (clickUrl == null) {
                    parseLink(asset)
                }
                asset.optJSONObject("title")
                    ?.optNonBlankString("text")
                    ?.takeIf { it.isNotBlank() }
                    ?.let { title = it }
                asset.optJSONObject("img")?.let { imageJson ->
                    val image = NativeImage(imageJson)
                    if (image.url.isNotBlank()) {
                        // Image type 1 becomes the icon; any other type becomes the main image.
                        if (image.type == 1) {
                            icon = image
                        } else {
                            mainImage = image
                        }
                    }
                }
                asset.optJSONObject("data")?.let { data ->
                    val type = data.optInt("type", -1)
                    val value = data.optNonBlankString("value")
                    // Blank values are skipped, so an earlier asset with a blank value doesn't
                    // erase a value set by a later one.
                    if (type in this.assets.indices && value?.isNotBlank() == true) {
                        this.assets[type] = value
                    }
                }
            }
        }
    }

    private fun JSONArray.optStringAt(index: Int): String? {
        // optString gives an empty string for missing entries, which is treated as absent.
        return optString(index).takeIf { it.isNotBlank() }
    }

    private fun JSONObject.optNonBlankString(name: String): String? {
        return optString(name).takeIf { it.isNotBlank() }
    }

    private fun parseLink(json: JSONObject) {
        val link = json.optJSONObject("link") ?: return
        // Each parsed link replaces both URLs, even with null, while click trackers keep
        // accumulating across links.
        clickUrl = link.optNonBlankString("url")
        fallbackUrl = link.optNonBlankString("fallback")
        link.optJSONArray("clicktrackers")?.let { trackers ->
            for (i in 0 until trackers.length()) {
                trackers.optStringAt(i)?.let {
                    clickTrackers.add(it)
                }
            }
        }
    }

    /**
     * A usable main image needs a URL, a positive size, width at most three times height, and
     * height of at least 100; e.g. 900x300 passes at exactly 3, while 1200x300 fails at 4.
     */
    private fun isValidMainImage(image: NativeImage?): Boolean {
        if (image == null || image.url.isBlank()) return false
        if (image.width <= 0 || image.height <= 0) return false
        if (image.width.toFloat() / image.height > 3f) return false
        return image.height >= 100
    }

    /**
     * Returns null when the ad can render; otherwise returns the message of the first rule it
     * breaks.
     */
    fun validate(): String? {
        if (clickUrl.isNullOrBlank() && fallbackUrl.isNullOrBlank()) {
            return "CASExchange native ad has no click url"
        }

        val hasTitle = !title.isNullOrBlank()
        val hasText = !assets.getOrNull(2).isNullOrBlank()
                || !assets.getOrNull(10).isNullOrBlank()
                || !assets.getOrNull(0).isNullOrBlank()
        val hasIcon = icon?.url?.isNotBlank() == true
        val hasMainImage = isValidMainImage(mainImage)
        if (!hasTitle && !hasText && !hasIcon && !hasMainImage) {
            return "CASExchange native ad has no renderable assets"
        }

        // Text alone isn't enough: there must be an icon or a valid main image.
        if (!hasIcon && !hasMainImage) {
            return "CASExchange native ad has no valid image asset"
        }

        if (mainImage != null && !hasMainImage && !hasIcon) {
            return "CASExchange native ad main image is not valid for native rendering"
        }
        return null
    }
}
