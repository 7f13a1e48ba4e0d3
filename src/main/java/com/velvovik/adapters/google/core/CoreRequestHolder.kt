package com.velvovik.adapters.google.core

import com.google.android.gms.ads.AdRequest

/**
 * Loads a "Core" unit: it takes the request that the core made for the unit.
 */
interface CoreRequestHolder {
    /**
     * Receives the request the core built, so this unit loads with it.
     */
    fun applyRequest(request: AdRequest)
}
