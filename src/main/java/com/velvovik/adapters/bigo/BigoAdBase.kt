/*
 * Subclasses supply wrapAd and notifySuccess. The request is held in a nullable field that the
 * first callback, onAdLoaded or onError, reads and clears, so any later callback finds null and
 * returns without reaching the request.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdLoadListener

/**
 * Load of one Bigo ad: the loaded ad is wrapped for the mediation and handed to the request, and
 * the request hears the result once.
 */
internal abstract class BigoAdBase<T : Ad, W : MediationAd>(
    request: MediationAdUnitRequest
) : AdLoadListener<T>, MediationAdLoader {

    /**
     * Set to null as soon as a result is delivered.
     */
    private var request: MediationAdUnitRequest? = request

    abstract fun wrapAd(ad: T): W

    abstract fun notifySuccess(request: MediationAdUnitRequest, ad: W)

    override fun onAdLoaded(ad: T) {
        val request = request ?: return
        // Cleared before notifySuccess runs, so a callback arriving during it is dropped.
        this.request = null
        notifySuccess(request, wrapAd(ad))
    }

    override fun onError(error: sg.bigo.ads.api.AdError) {
        val request = request ?: return
        this.request = null
        request.onFailure(
            when (error.code) {
                // Bigo no-fill and uninitialized codes map to the shared AdError instances; any
                // other code becomes an internal error carrying Bigo's message.
                sg.bigo.ads.api.AdError.ERROR_CODE_NO_FILL -> AdError.NO_FILL
                sg.bigo.ads.api.AdError.ERROR_CODE_UNINITIALIZED -> AdError.NOT_INITIALIZED
                else -> AdError(AdErrorCode.INTERNAL_ERROR, error.message)
            }
        )
    }
}
