package com.velvovik.mediation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvovik.internal.content.ViewImpressionTracker
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.sdk.android.R
import com.velvovik.sdk.nativead.NativeAdAssetViews

/**
 * The native ad an adapter fills in: its texts and images, and the hooks the native view calls
 * while the ad is shown.
 */
abstract class MediationNativeAdContent : MediationAdBase() {

    var headline: String? = null
    var body: String? = null
    var callToAction: String? = null
    var advertiser: String? = null
    var price: String? = null
    var starRating: Double? = null
    var reviewCount: String? = null
    var adLabel: String? = null
    var iconUri: Uri? = null
    var hasMediaContent = false
    var mediaImageUri: Uri? = null
    /**
     * Width divided by height; 0 while unknown.
     */
    var mediaContentAspectRatio = 0f

    /**
     * The AdChoices view of the network, or null to show none.
     */
    open fun createAdChoicesContentView(context: Context): View? = null

    /**
     * Called for clicks on the views given to overrideClickHandling.
     */
    open fun onClick(view: View?) {
        // With no listener attached the click is dropped.
        listener?.onAdClicked(this)
    }

    /**
     * Called once the ad's assets are bound to the native view inside the container.
     */
    open fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
    }

    /**
     * The default AdChoices icon, opening the privacy URL when clicked; null without a URL.
     */
    fun createAdChoicesContent(context: Context, privacyUrl: String?): View? {
        if (privacyUrl.isNullOrEmpty()) return null
        val icon = ImageView(context)
        icon.setImageResource(R.drawable.cas_ad_choices)
        icon.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl))
            // The view's context may not be an activity, and starting an activity from another
            // context without a new task throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // When no app can open the URL the failure is swallowed, so the click cannot crash the
            // app.
            try {
                it.context.startActivity(intent)
            } catch (e: Throwable) {
            }
        }
        return icon
    }

    /**
     * Clicks on these views go to onClick instead of the native view.
     */
    fun overrideClickHandling(views: MutableList<View>) {
        for (view in views) {
            // Replaces any click listener the view already had.
            view.setOnClickListener { onClick(it) }
        }
    }

    /**
     * The impression is counted by watching the view, and reported through onViewImpression.
     */
    fun overrideImpressionHandling(view: View) {
        // The previous tracker is closed first, so only one view counts the impression when this
        // is called again.
        internalImpressionTracker?.close()
        internalImpressionTracker = ViewImpressionTracker(view, this)
    }
}
