package com.velvovik.mediation.core

import android.view.ViewGroup
import com.cleversolutions.ads.AdSize

/**
 * A banner load; the ad size decides whether the view gets a fixed or an adaptive layout.
 */
interface MediationBannerAdRequest : MediationAdUnitRequest {
    val adSize: AdSize

    /**
     * The kind of adSize.
     */
    val adSizeId: Int

    /**
     * Layout of the closest fixed size.
     */
    fun createAdLayout(): ViewGroup.LayoutParams?

    fun createAdaptiveAdLayout(): ViewGroup.LayoutParams?

    fun onSuccess(ad: MediationBannerAd)
}
