package com.velvovik.mediation.core

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationTargeting
import com.velvovik.mediation.MediationUserPrivacy

/**
 * What every request gives an adapter, and the failure path back to the core.
 */
interface MediationAdRequest : MediationParameters, DebugUnit {
    val casId: String

    /**
     * Start of the request in milliseconds.
     */
    val timestamp: Long

    val context: Context

    /**
     * Null when no activity is available; requireUIContext fails the request in that case.
     */
    val uiContext: Activity?

    val privacy: MediationUserPrivacy

    val targeting: MediationTargeting

    val contextService: ContextService

    val isTestRequest: Boolean

    /**
     * The failure path back to the core; codes follow AdErrorCode, for example 10 for a
     * configuration error.
     */
    fun onFailure(error: AdError)

    /**
     * Returns null, after failing the request with error 13, when no activity is available.
     */
    fun requireUIContext(): Activity?
}
