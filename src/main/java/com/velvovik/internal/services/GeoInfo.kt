package com.velvovik.internal.services

/**
 * The user's location as the ad services would report it; the SDK has no source for it, so both
 * stay null.
 */
internal class GeoInfo {
    /**
     * Vals, so no caller can fill them in later.
     */
    val countryCode: String? = null
    val city: String? = null
}
