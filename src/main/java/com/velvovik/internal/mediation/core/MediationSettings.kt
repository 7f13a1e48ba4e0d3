/*
 * Reads mediation options from JSON, turning integer flags into booleans with defaults for absent
 * keys.
 */
package com.velvovik.internal.mediation.core

import org.json.JSONObject

class MediationSettings(json: JSONObject) {
    val backfill = json.optInt("backfill", 0) == 1
    val ownerLogic = json.optInt("owner_logic", 1) == 1
    val autoRefresh = json.optInt("auto_refresh", 1) == 1
    val loadUnits = json.optInt("load_units", 3)
    val floorFactor = json.optInt("floor_factor", 0)
    /**
     * This is true only when floorFactor is 0 and optimize_load is 1 or absent.
     */
    val optimizeLoad = floorFactor == 0 && json.optInt("optimize_load", 1) == 1
    val analytics = json.optInt("analytics", 1) >= 1
}
