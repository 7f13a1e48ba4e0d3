/*
 * A native load request, answered with the loaded native ad content.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.MediationNativeAdContent

interface MediationNativeAdRequest : MediationAdUnitRequest {

    fun onSuccess(ad: MediationNativeAdContent)
}
