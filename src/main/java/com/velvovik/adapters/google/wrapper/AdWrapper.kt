package com.velvovik.adapters.google.wrapper

import com.velvovik.mediation.core.MediationAd

/**
 * A Google ad that shows an ad of another source; its revenue is that ad's revenue.
 */
interface AdWrapper {
    /**
     * The ad whose revenue is reported in place of this Google ad's.
     */
    fun wrappedAd(): MediationAd
}
