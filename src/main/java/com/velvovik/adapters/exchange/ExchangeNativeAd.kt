/*
 * Turns parsed NativeAdData into mediation native content and does its own impression and click
 * tracking. The init block maps numbered data assets onto the text fields with fallbacks, and sets
 * up the icon and main image. After rendering, click and impression handling are taken over for
 * the asset views. Impression trackers are sent as a chain, each success sending the next, and the
 * listener's impression comes once the list is empty. A click opens the ad's URL and, only if that
 * worked, sends the click trackers and tells the listener.
 */
package com.velvovik.adapters.exchange

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationTrackingURLCallback
import com.velvovik.sdk.nativead.NativeAdAssetViews

internal class ExchangeNativeAd(
    data: NativeAdData
) : MediationNativeAdContent(), MediationTrackingURLCallback {

    private val clickUrl = data.clickUrl
    private val fallbackUrl = data.fallbackUrl
    private val clickTrackers = data.clickTrackers
    private val impressionTrackers = data.impressionTrackers
    private val privacyUrl = data.privacyUrl

    init {
        headline = data.title
        // Each field takes the first non-null data asset in the listed index order; for example,
        // with only 9 and 0 set, the body comes from 9.
        body = data.assets.getOrNull(2)
            ?: data.assets.getOrNull(10)
            ?: data.assets.getOrNull(9)
            ?: data.assets.getOrNull(0)
        callToAction = data.assets.getOrNull(12)
        advertiser = data.assets.getOrNull(1)
            ?: data.assets.getOrNull(11)
            ?: data.assets.getOrNull(8)
        price = data.assets.getOrNull(7)
            ?: data.assets.getOrNull(6)
        // A rating string that isn't a number leaves starRating null.
        starRating = data.assets.getOrNull(3)?.toDoubleOrNull()
        reviewCount = data.assets.getOrNull(4)
            ?: data.assets.getOrNull(5)
        adLabel = "Ad"

        iconUri = data.icon?.url?.takeIf { it.isNotEmpty() }?.let(Uri::parse)
        hasMediaContent = false
        data.mainImage?.let { mainImage ->
            if (mainImage.url.isNotEmpty()) {
                hasMediaContent = true
                mediaImageUri = Uri.parse(mainImage.url)
                // The ratio is width over height, e.g. 1200x600 gives 2.0. It stays unset when
                // either side is zero or negative, though the image is still used.
                if (mainImage.width > 0 && mainImage.height > 0) {
                    mediaContentAspectRatio = mainImage.width.toFloat() / mainImage.height
                }
            }
        }
    }

    override fun createAdChoicesContentView(context: Context): View? {
        return createAdChoicesContent(context, privacyUrl)
    }

    /**
     * Pops the last tracker and fires it with this object as the callback. onTrackingURLSuccess
     * re-enters here, so trackers go out one at a time in reverse list order. The impression
     * reaches the listener only when nothing is left to pop.
     */
    private fun fireImpressionTrackers() {
        impressionTrackers.removeLastOrNull()
            ?.let { MediationAdFactory.fireTrackingURL(it, this) }
            ?: listener?.onAdImpression(this)
    }

    override fun onTrackingURLSuccess(url: String) {
        fireImpressionTrackers()
    }

    override fun onViewImpression(view: View) {
        fireImpressionTrackers()
    }

    private fun openClickUrl(view: View): Boolean {
        // Prefers the click URL, then the fallback; when neither is non-blank, nothing opens and
        // false is returned.
        val url = clickUrl?.takeIf { it.isNotBlank() }
            ?: fallbackUrl?.takeIf { it.isNotBlank() }
            ?: return false
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // NEW_TASK lets startActivity work from a view context that isn't an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            view.context.startActivity(intent)
            true
        } catch (t: Throwable) {
            false
        }
    }

    override fun onClick(view: View?) {
        if (view == null || !openClickUrl(view)) return

        // Clearing after firing sends the click trackers only on the first successful click; the
        // listener still hears every successful click.
        if (clickTrackers.isNotEmpty()) {
            for (url in clickTrackers) {
                MediationAdFactory.fireTrackingURL(url, null)
            }
            clickTrackers.clear()
        }
        listener?.onAdClicked(this)
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        val clickViews = assets.clickableViews
        // Adding the media view to the clickable views routes taps on it through onClick as well.
        assets.mediaView?.let { clickViews.add(it) }
        overrideClickHandling(clickViews)
        overrideImpressionHandling(view)
    }
}
