/*
 * The load request of screen formats; onSuccess hands over the ad.
 */
package com.velvovik.mediation.core

interface MediationScreenAdRequest : MediationAdUnitRequest {

    fun onSuccess(ad: MediationScreenAd)
}
