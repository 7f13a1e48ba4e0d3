/*
 * Translates an Ogury error code into the mediation SDK's AdError; any code not listed, such as
 * 4000, falls through to INTERNAL_ERROR and keeps the Ogury message.
 */
package com.velvovik.adapters.ogury

import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode
import com.ogury.core.OguryError

abstract class ErrorMapper {
    companion object {
        fun toAdError(e: OguryError): AdError {
            // Codes mapped to shared constants such as NO_FILL or EXPIRED drop the Ogury message,
            // and NOT_FOREGROUND and ALREADY_DISPLAYED are built without one.
            return when (e.code) {
                1000 -> AdError(AdErrorCode.CONFIGURATION_ERROR, e.message)

                2201 -> AdError.NO_FILL

                2000, 2001, 3000 -> AdError(AdErrorCode.NOT_INITIALIZED, e.message)
                2002, 3002 -> AdError.NO_CONNECTION

                2100 -> AdError(AdErrorCode.CONFIGURATION_ERROR, e.message)
                2101, 2102, 2103 -> AdError(AdErrorCode.REJECTED, e.message)

                3200 -> AdError.EXPIRED
                3201 -> AdError.NOT_READY
                3202 -> AdError(AdErrorCode.NOT_FOREGROUND)
                3203 -> AdError(AdErrorCode.ALREADY_DISPLAYED)

                else -> AdError(AdErrorCode.INTERNAL_ERROR, e.message)
            }
        }
    }
}
