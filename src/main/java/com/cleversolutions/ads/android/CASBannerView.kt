package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdViewListener
import com.velvovik.internal.content.banner.BannerAdRequest
import com.velvovik.internal.content.banner.BannerSizeRequest
import com.velvovik.sdk.OnAdImpressionListener

/**
 * Banner ad view. The size may also be set by the XML attribute `bannerSize`. With no CAS ID of its
 * own, the view loads ads for the manager in CAS.manager.
 */
class CASBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val adRequest = BannerAdRequest(context, this, "", attrs, defStyleAttr)

    /**
     * The setter casts adRequest.request to BannerSizeRequest, so it requires a request of that
     * type.
     */
    var size: AdSize
        get() = adRequest.adSize
        set(value) {
            (adRequest.request as BannerSizeRequest).adSize = value
        }

    var adListener: AdViewListener?
        get() = adRequest.viewListener
        set(value) {
            adRequest.viewListener = value
        }

    var impressionListener: OnAdImpressionListener?
        get() = adRequest.impressionListener
        set(value) {
            adRequest.impressionListener = value
        }

    fun setPlacement(name: String?) {
        adRequest.setPlacement(name)
    }

    fun load() {
        // Loads with no callback and 0; results reach adListener.
        adRequest.requestLoad(null, 0)
    }

    fun destroy() {
        adRequest.destroy()
    }
}
