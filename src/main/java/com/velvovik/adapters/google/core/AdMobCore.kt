package com.velvovik.adapters.google.core

import com.google.android.gms.ads.AdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest

/**
 * The Google side of the "Core" units, which the core job loads again after a no fill.
 */
class AdMobCore {
    /**
     * The impression delay is 2000 ms, so the impression is reported 2 seconds after it happens.
     */
    companion object {
        /**
         * The request of a Core unit, made from the unit's builder; unlike other units it gets no
         * 15 second HTTP timeout.
         */
        fun createRequest(request: MediationAdUnitRequest, builder: AdRequest.Builder): AdRequest {
            // The request is built as the builder stands, with nothing added.
            return builder.build()
        }

        /**
         * Time for the paid event to refresh the ad's revenue before the impression is reported.
         */
        fun impressionDelayMillis(): Int = 2000
    }
}
