package com.velvovik.internal.content.nativead

import com.velvovik.internal.content.ContentRequest
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat

/**
 * The concrete ad request: it serves the native format itself, and ScreenAdRequest and
 * BannerSizeRequest extend it for the screen and banner formats.
 */
internal open class AdFormatRequest(format: AdFormat, casId: String) :
    ContentRequest(format, casId), MediationNativeAdRequest {

    /**
     * The session the request was loaded in; null until its first load and after destroy.
     */
    var sessionToken: String? = null

    /**
     * Copies the parameters set on the main request (the placement, for example) into this unit
     * request. Its unit, unit id, adapter, floor and bid are left as they are.
     */
    override fun copyFrom(request: MediationAdUnitRequest) {
        val main = request as ContentRequest
        // A copy is taken under the main request's lock, so the two locks are never held at once.
        val values = synchronized(main.lock) { main.params?.let { HashMap(it) } } ?: return
        // Keys present in both are overwritten with the main request's values. Other keys stay.
        for ((key, value) in values) setParameter(key, value)
    }

    override fun onSuccess(ad: MediationNativeAdContent) = handleAdReady(ad)

    override fun setAdChoicesPlacement(value: Int) {
        setParameter("adchoices_placement", value)
    }

    override fun setVideoMuted(value: Boolean) {
        // Stored as 1 or 0, not as a Boolean.
        setParameter("video_muted", if (value) 1 else 0)
    }
}
