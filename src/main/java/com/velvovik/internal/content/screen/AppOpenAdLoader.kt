/*
 * Wraps the full-screen ad controller for the app-open format. load keeps the publisher's load
 * callback on the request and starts loading, and each overridden load result forwards to that
 * callback once and then clears it. Showing attaches the event callback before the base show runs.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context

import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.LoadAdCallback

@Suppress("EXPOSED_SUPER_CLASS")
class AppOpenAdLoader(context: Context?, casId: String) : ScreenAdController(context, casId, AdFormat.APP_OPEN) {

    /**
     * Loads an app-open ad; the callback hears the result once.
     */
    fun load(callback: LoadAdCallback?) {
        (request as ScreenAdRequest).loadCallback = callback
        requestLoad(null, 0)
    }

    /**
     * Shows the loaded ad over the activity; the callback hears this show's events.
     */
    fun show(activity: Activity, callback: AdCallback?) {
        setAdCallback(callback)
        show(activity, false)
    }

    /**
     * The base handler runs first, then the stored callback is told and dropped, so a later result
     * cannot notify it twice. The request must be a ScreenAdRequest, or the cast throws.
     */
    override fun onLoadFailed(error: AdError) {
        super.onLoadFailed(error)
        (request as ScreenAdRequest).loadCallback?.onAdFailedToLoad(error)
        (request as ScreenAdRequest).loadCallback = null
    }

    override fun onAdLoaded(ad: MediationAd) {
        super.onAdLoaded(ad)
        (request as ScreenAdRequest).loadCallback?.onAdLoaded()
        (request as ScreenAdRequest).loadCallback = null
    }
}
