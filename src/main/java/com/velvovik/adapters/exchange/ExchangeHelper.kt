/*
 * Turns a mediation request into an ExchangePayload and maps load failures to AdError values. When
 * createPayload fails, it reports a configuration error to the request itself and returns null, so
 * callers only need to stop on null.
 */
package com.velvovik.adapters.exchange

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode

internal object ExchangeHelper {

    fun createPayload(request: MediationAdUnitRequest): ExchangePayload? {
        // Test requests may supply mock markup, first under the format-specific key built from the
        // format field, then under the generic key; either one wins over the real bid response.
        if (request.isTestRequest) {
            val bidField = request.format.field + "_mock_adm"
            request.getStrParameter(bidField)?.let {
                return ExchangePayload(it)
            }
            request.getStrParameter("mock_adm")?.let {
                return ExchangePayload(it)
            }
        }

        val bid = request.bidResponse
        if (bid.isNullOrEmpty()) {
            request.onFailure(AdError(AdErrorCode.CONFIGURATION_ERROR, "Required Bid response to load ad"))
            return null
        }
        // Only space characters are trimmed from the ends; tabs and newlines stay.
        return ExchangePayload(bid.trim(' '))
    }

    fun createError(e: Throwable?): AdError {
        return AdError(AdErrorCode.INTERNAL_ERROR, e?.message)
    }
}
