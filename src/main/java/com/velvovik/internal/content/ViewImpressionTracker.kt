package com.velvovik.internal.content

import android.graphics.Rect
import android.view.View
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.sdk.base.CASHandler
import java.io.Closeable
import java.lang.ref.WeakReference

/**
 * Tracks ad impression by periodically checking the visibility of the view.
 *
 * The tracker starts automatically on creation. When the view is visible
 * for the required number of checks, the impression is reported to the ad.
 */
class ViewImpressionTracker(view: View, adContent: MediationAdBase) : Runnable, Closeable {

    private val viewRef = WeakReference(view)
    private val adRef = WeakReference(adContent)
    /**
     * Countdown of visible checks still needed; 0 also marks the tracker as closed or finished, so
     * close() does nothing on a second call.
     */
    private var impressionCountdown = PING_COUNT.toLong()
    private val visibleRect = Rect()

    init {
        CASHandler.mainHandler.post(this)
    }

    override fun close() {
        if (impressionCountdown <= 0) return
        impressionCountdown = 0
        viewRef.clear()
        CASHandler.mainHandler.removeCallbacks(this)
    }

    override fun run() {
        val view = viewRef.get()
        // The loop stops without reporting when the view or ad has been collected or the ad has
        // expired.
        if (view != null) {
            val ad = adRef.get()
            if (ad != null && !ad.isExpired) {
                if (view.getGlobalVisibleRect(visibleRect)) {
                    // Only visible checks decrease the countdown; hidden checks just schedule the
                    // next one.
                    if (--impressionCountdown <= 0) {
                        ad.onViewImpression(view)
                        ad.internalImpressionTracker = null
                        return
                    }
                }
                CASHandler.mainHandler.postDelayed(this, PERIOD_MS)
            }
        }
    }

    companion object {

        private const val PERIOD_MS = 250L
        private const val DURATION_MS = 500L
        /**
         * 500 / 250 gives 2 visible checks, one every 250 ms.
         */
        private const val PING_COUNT = (DURATION_MS / PERIOD_MS).toInt()
    }

}
