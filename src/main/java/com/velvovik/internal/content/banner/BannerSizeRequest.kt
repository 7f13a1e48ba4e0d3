/*
 * Banner request that stores the ad size and keeps the request format consistent with it. The size
 * also provides the layout params, the size id, and the rule for whether another request's ad fits
 * this one.
 */
package com.velvovik.internal.content.banner

import android.view.ViewGroup
import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdSize

internal open class BannerSizeRequest(format: AdFormat, casId: String)
    : AdFormatRequest(format, casId), MediationBannerAdRequest {

    /**
     * The starting size follows the format: MEDIUM_RECTANGLE for medium rectangle and native
     * formats, otherwise BANNER.
     */
    var currentAdSize: AdSize = if (format == AdFormat.MEDIUM_RECTANGLE || format == AdFormat.NATIVE) {
        AdSize.MEDIUM_RECTANGLE
    } else {
        AdSize.BANNER
    }

    final override var adSize: AdSize
        get() = currentAdSize
        set(value) {
            // An equal size returns early and leaves the format untouched.
            if (value == currentAdSize) return
            currentAdSize = value
            // Derive the request format from the new size
            if (format != AdFormat.NATIVE) {
                format = if (value.kind == 2) {
                    AdFormat.MEDIUM_RECTANGLE
                } else if (value.isInline) {
                    AdFormat.INLINE_BANNER
                } else {
                    AdFormat.BANNER
                }
            }
        }

    final override fun createAdLayout(): ViewGroup.LayoutParams? {
        return adSize.toClosestLayoutParams()
    }

    final override fun createAdaptiveAdLayout(): ViewGroup.LayoutParams? {
        return adSize.toLayoutParams()
    }

    final override val adSizeId: Int get() = adSize.kind

    final override fun onSuccess(ad: MediationBannerAd) = handleAdLoaded(ad, null)

    /**
     * Accepts when this size fits inside the other banner request's size in both dimensions;
     * non-banner requests are always accepted. For example, 320x50 against 300x250 is rejected
     * because 320 > 300.
     */
    final override fun isRequestAccepted(request: MediationAdUnitRequest): Boolean {
        if (request is MediationBannerAdRequest)
            return adSize.width <= request.adSize.width && adSize.height <= request.adSize.height
        return true
    }

    final override fun copyFrom(request: MediationAdUnitRequest) {
        super.copyFrom(request)
        if (request is MediationBannerAdRequest) {
            // Takes the size as is, the format stays unchanged
            currentAdSize = request.adSize
        }
    }

}
