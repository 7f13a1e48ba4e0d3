/*
 * Banner view callbacks; each has an empty default body, so an implementation overrides only the
 * events it needs.
 */
package com.cleversolutions.ads

import com.cleversolutions.ads.android.CASBannerView

interface AdViewListener {
    fun onAdViewLoaded(view: CASBannerView) {}

    fun onAdViewFailed(view: CASBannerView, error: AdError) {}

    fun onAdViewClicked(view: CASBannerView) {}

    fun onAdViewPresented(view: CASBannerView, info: AdStatusHandler) {}
}
