/*
 * Adapter object that declares itself unusable. Its init block stores a failed state and error in
 * the shared config, so initialization requests always fail with that error and isInitialized
 * stays false.
 */
package com.velvovik.internal.mediation

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationInitAdRequest

internal object InvalidMediationAdapter : MediationAdapterBase() {

    override fun isInitialized() = false

    override fun getAdapterVersion() = "1.0.0.0"

    override fun getSDKVersion() = "1.0.0"

    override fun getActivityClass(): Class<*> {
        throw ClassNotFoundException()
    }

    override fun initAds(request: MediationInitAdRequest) {
        // initError is assigned in the init block, which runs before any method of the object, so
        // the non-null assertion holds unless other code clears it.
        request.onFailure(config.initError!!)
    }

    init {
        config.initState = 3
        config.initError = AdError(0, "Adapter is not valid")
    }
}
