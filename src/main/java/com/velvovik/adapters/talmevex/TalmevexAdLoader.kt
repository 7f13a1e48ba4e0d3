/*
 * Serves as both the load callback and the event listener for a Talmevex ad of any format. When
 * the SDK delivers an ad, onAdLoaded drops the request, makes itself the ad's listener, wraps the
 * ad in a banner, native or full-screen wrapper according to the request's format and reports that
 * wrapper to the request. The wrapper is kept in a field, and later show, click, close and reward
 * events are forwarded to whatever listener the mediation layer has set on it. Each wrapper
 * destroys the SDK ad when it is destroyed itself.
 */
package com.velvovik.adapters.talmevex

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.cleversolutions.ads.AdError
import com.talmevex.adsdk.api.adview.AdMediaView
import com.talmevex.adsdk.api.adview.NativeAdView
import com.talmevex.adsdk.api.banner.BannerAd
import com.talmevex.adsdk.api.base.Ad
import com.talmevex.adsdk.api.base.AdListener
import com.talmevex.adsdk.api.base.AdLoadCallback
import com.talmevex.adsdk.api.interstitial.InstlAd
import com.talmevex.adsdk.api.nativead.NativeAd
import com.talmevex.adsdk.api.nativead.NativeAdViewBinder
import com.talmevex.adsdk.api.reward.RwdAd

/**
 * The load callback of all four Talmevex loaders: it wraps the loaded ad for the request's format
 * and reports it to the request once, then passes the ad's events to the wrapper's listener.
 */
class TalmevexAdLoader(request: MediationAdUnitRequest) :
    MediationAdLoader, AdLoadCallback, AdListener {

    /**
     * Cleared on the first load result; any later success or failure is then ignored.
     */
    private var request: MediationAdUnitRequest? = request
    /**
     * The wrapper reported to the request; it is null until a load succeeds, so events arriving
     * before that are dropped.
     */
    private var ad: MediationAdBase? = null

    override fun onAdLoaded(loaded: Ad) {
        val request = request ?: return
        this.request = null
        // The loaded ad's events come back to this loader, which forwards them to the wrapper's
        // listener.
        loaded.setAdListener(this)
        when {
            // Adview formats are checked first and native next; every other format falls to the
            // full-screen wrapper.
            request.format.isAdView -> {
                val ad = BannerWrapper(loaded as BannerAd)
                this.ad = ad
                request.forBannerAd().onSuccess(ad)
            }
            request.format == AdFormat.NATIVE -> {
                val ad = NativeWrapper(loaded as NativeAd)
                this.ad = ad
                request.forNativeAd().onSuccess(ad)
            }
            else -> {
                val ad = ScreenWrapper(loaded)
                this.ad = ad
                request.forScreenAd().onSuccess(ad)
            }
        }
    }

    /**
     * Example: NO_FILL maps to AdError.NO_FILL; any other code, say 3 with the message "timeout",
     * gives an error whose message is "timeout (c3)".
     */
    override fun onAdLoadFailed(code: Int, message: String?) {
        val request = request ?: return
        this.request = null
        request.onFailure(
            if (code == AdLoadCallback.NO_FILL) AdError.NO_FILL else AdError("$message (c$code)")
        )
    }

    override fun onAdShow(ad: Ad) {
        this.ad?.let { it.listener?.onAdImpression(it) }
    }

    override fun onAdClick(ad: Ad) {
        this.ad?.let { it.listener?.onAdClicked(it) }
    }

    override fun onAdClose(ad: Ad) {
        this.ad?.let { it.listener?.onAdDismissed(it) }
    }

    override fun onAdReward(ad: Ad) {
        this.ad?.let { it.listener?.onUserEarnedReward(it) }
    }

    private class BannerWrapper(private val ad: BannerAd) : MediationAdBase(), MediationBannerAd {

        override fun createView(
            request: MediationBannerAdRequest,
            listener: MediationAdListener
        ): View {
            // The layout is taken from the request each time the view is asked for.
            ad.adView.layoutParams = request.createAdLayout()
            return ad.adView
        }

        override fun destroy() {
            super.destroy()
            ad.destroy()
        }
    }

    private class ScreenWrapper(private val ad: Ad) : MediationAdBase(), MediationScreenAd {

        override fun showScreen(listener: MediationAdListener) {
            // With no activity from the listener, the wrapper returns without calling show or
            // onAdShowed.
            val activity = listener.requireUIContext(this) ?: return
            // A rewarded ad is shown as RwdAd; any other ad is treated as an interstitial.
            if (ad is RwdAd) ad.show(activity) else (ad as InstlAd).show(activity)
            listener.onAdShowed(this)
        }

        override fun destroy() {
            super.destroy()
            ad.destroy()
        }
    }

    private class NativeWrapper(private val ad: NativeAd) : MediationNativeAdContent() {

        init {
            // The assets are copied once, when the wrapper is built right after the load.
            headline = ad.title
            body = ad.description
            callToAction = ad.callToAction
            advertiser = ad.advertiser
            // The icon URI is set only when the ad reports that it has an icon, and the media
            // image only when its URL is not null.
            if (ad.hasIcon()) iconUri = Uri.parse(ad.iconImageUrl)
            ad.mainImageUrl?.let { mediaImageUri = Uri.parse(it) }
            // Media content is claimed even when the ad has no main image URL.
            hasMediaContent = true
            // The ratio is set only for positive sizes, which also avoids dividing by zero; for
            // example, 1200 by 628 gives about 1.91.
            if (ad.mainImageWidth > 0 && ad.mainImageHeight > 0) {
                mediaContentAspectRatio = ad.mainImageWidth.toFloat() / ad.mainImageHeight
            }
        }

        /**
         * Talmevex needs its own root and media views: the native view moves into a NativeAdView
         * that takes its place in the container, and an AdMediaView fills the media view.
         */
        override fun onRenderedInView(
            view: ViewGroup,
            container: ViewGroup,
            assets: NativeAdAssetViews,
            listener: MediationAdListener
        ) {
            val root = NativeAdView(view.context)
            // The index and layout params are read before the view is removed, so the new root
            // takes the same slot and size in the container.
            val index = container.indexOfChild(view)
            val params = view.layoutParams
            container.removeView(view)
            // The view has to leave its container first, because a view can belong to only one
            // parent.
            root.addView(view, FrameLayout.LayoutParams(MATCH, MATCH))
            container.addView(root, index, params)
            val media = AdMediaView(view.context)
            (assets.mediaView as? ViewGroup)?.addView(media, FrameLayout.LayoutParams(MATCH, MATCH))
            val binder = NativeAdViewBinder.Builder(root, media)
            // The media view becomes clickable along with the asset views.
            assets.mediaView?.let { binder.addClickableView(it) }
            assets.clickableViews.forEach { binder.addClickableView(it) }
            ad.registerViewForInteraction(binder.build())
        }

        override fun destroy() {
            super.destroy()
            ad.destroy()
        }
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
