package com.velvovik.adapters.maticoo

import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode
import com.zmaticoo.sdk.flow.model.ComponentError

/**
 * Maps Maticoo error codes to mediation AdError values, keeping the SDK message where a numeric
 * code is built.
 */
abstract class MaticooErrorMapper {
    companion object {
        fun toAdError(e: ComponentError): AdError {
            // Only 1001 and unlisted codes keep the SDK message; the other listed codes map to
            // fixed AdError values.
            return when (e.code) {
                1001 -> AdError(AdErrorCode.CONFIGURATION_ERROR, e.message)
                2001 -> AdError.NOT_INITIALIZED
                2002 -> AdError.NO_FILL
                3001 -> AdError.NOT_READY
                else -> AdError(AdErrorCode.INTERNAL_ERROR, e.message)
            }
        }
    }
}
