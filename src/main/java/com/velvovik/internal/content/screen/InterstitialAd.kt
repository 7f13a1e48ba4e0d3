/*
 * Works out how long an interstitial load must wait so that a new ad is not ready sooner than a
 * minimum interval after the last one closed. The interval comes from the remote minimum set in
 * onAdapterReady, then the local interval field, then the global CAS settings. onAdClosed records
 * the close time that getLoadDelay measures from.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.android.CAS

internal class InterstitialAd(context: Context?, casId: String) :
    ScreenAdController(context, casId, AdFormat.INTERSTITIAL) {

    /**
     * -1 means unset, and any value above -1, including 0, takes priority over interval.
     */
    var lockedMinInterval = -1
    var interval = -1

    override fun getLoadDelay(): Int {
        var delay = Services.getLoadDelay()

        val target = when {
            lockedMinInterval > -1 -> lockedMinInterval
            interval != -1 -> interval
            else -> CAS.settings.interstitialInterval
        }

        if (target > 0) {
            // lastCloseTime holds the close time set in onAdClosed; e.g. closed at 10000 ms with
            // target 30 gives 10000 + 30000 - now, the wait still left.
            val idleTime = lastCloseTime.get() + (target * 1000L) - System.currentTimeMillis()
            if (idleTime > 0) {
                // Keeps the larger wait. For example, a base delay of 2000 with 12000 ms still
                // left gives 12000.
                delay = delay.coerceAtLeast(idleTime.toInt())
            }
        }
        return delay
    }

    override fun onAdapterReady(mainAdapter: MainAdAdapter) {
        lockedMinInterval = mainAdapter.adapterUnits.settings.minInterval
        if (lockedMinInterval > 0) {
            debug("Min interval locked to $lockedMinInterval by remote configuration", Log.DEBUG)
        }
    }

    override fun onAdClosed(ad: MediationAd) {
        lastCloseTime.set(System.currentTimeMillis())
        super.onAdClosed(ad)
    }

}
