package com.velvovik.internal.mediation

import com.velvovik.internal.content.ContentRequestBase
import com.velvovik.sdk.AdFormat

internal open class NetworkAdapterContent(adapterId: Int) :
    ContentRequestBase("") {

    var adapterId = adapterId

    /**
     * Bitmask of marked ad formats.
     */
    var loadedFormats = 0

    /**
     * A format counts as marked only when all of its bits are set in loadedFormats; once marked,
     * later calls return at once whatever force is.
     */
    fun markFormat(format: AdFormat, force: Boolean) {
        // Format already marked
        if ((loadedFormats and format.bit) == format.bit) return

        // If hybrid flow is enabled and not forced then the format is not marked and can be loaded more than once.
        if (!force && getIntParameter(
                "hybrid_flow",
                when (adapterId) {
                    // Adapters with hybrid flow enabled by default
                    2, 4, 7, 9, 28, 30, 32, 38, 62, 18, 19 -> 1

                    else -> 0
                }
            ) == 1) return

        loadedFormats = loadedFormats or format.bit
    }

    final override fun getParameter(key: String): Any? {
        // A key missing from this content's own parameters falls back to the unit's parameters;
        // when unit is null the result is null.
        return super.getParameter(key) ?: unit?.getParameter(key)
    }

    override val logTag: String get() {
        // Adapter id 0 is logged as "Main" and is never looked up with getAdSource.
        if (adapterId == 0) return "Main"
        return AdapterRegistry.getAdSource(adapterId).name + "Adapter"
    }
}
