package com.velvovik.sdk.nativead

import android.view.View

/**
 * The views of a native ad layout that a network binds the ad to.
 */
interface NativeAdAssetViews {
    /**
     * Views that open the ad on click.
     */
    val clickableViews: MutableList<View>

    /**
     * Null when the layout has no media view.
     */
    val mediaView: View?
}
