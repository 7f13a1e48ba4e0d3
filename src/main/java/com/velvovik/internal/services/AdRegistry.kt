/*
 * Records, in a private preferences file, a bit mask for each CAS ID of the ad formats it has
 * requested.
 */
package com.velvovik.internal.services

import android.content.Context
import com.velvovik.mediation.core.MediationBannerAdRequest

/**
 * Remembers in app preferences which ad formats each CAS ID has requested.
 */
internal object AdRegistry {

    fun register(context: Context, request: MediationBannerAdRequest) {
        register(context, request.format.bit, request.casId)
    }

    fun register(context: Context, formatBit: Int, casId: String) {
        val prefs = context.getSharedPreferences("com.velvovik.ads.registry", Context.MODE_PRIVATE)
        val formats = prefs.getInt(casId, 0)
        // Writes only when the bit is new: a stored 1 with bit 2 becomes 3, and a later request
        // with bit 2 leaves 3 unchanged.
        if (formats and formatBit != formatBit) {
            prefs.edit().putInt(casId, formats or formatBit).apply()
        }
    }
}
