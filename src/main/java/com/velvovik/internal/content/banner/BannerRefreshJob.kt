package com.velvovik.internal.content.banner

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASRepetitiveJob
import java.lang.ref.WeakReference

/**
 * Auto refresh of a banner: ticks once a second on the main thread, counts the seconds the banner
 * is on screen, and loads a new ad (load mode 2, "R") once the refresh interval is reached. The
 * banner is held weakly, so a pending tick does not keep a discarded view alive.
 */
internal class BannerRefreshJob(owner: BannerAdRequest) : CASRepetitiveJob {

    private val ownerRef = WeakReference(owner)

    /**
     * Seconds on screen since the last load result; the banner resets it to 0 on each result.
     */
    var counter = 0

    @Volatile
    override var jobHandler: Handler? = null

    override val isJobActive: Boolean
        get() = jobHandler != null

    override fun cancelJob() {
        // Pending ticks are removed before the handler is dropped, so a queued run does not fire.
        jobHandler?.removeCallbacks(this)
        jobHandler = null
    }

    /**
     * Starts the ticks unless they already run; an interval of 0 turns refresh off.
     */
    fun schedule(request: BannerAdRequest) {
        if (getInterval(request) <= 0) {
            cancelJob()
            return
        }
        // Keeps a single tick chain per job.
        if (isJobActive) return
        // The first tick comes one second after scheduling.
        CASHandler.main(TICK_MS, this)
    }

    override fun run() {
        val owner = ownerRef.get()
        if (owner == null || getInterval(owner) <= 0) {
            cancelJob()
            return
        }
        // Without a view this second is not counted.
        val view = owner.bannerView ?: return
        // The same check as when the ad is attached: hidden seconds are not counted.
        if (view.parent == null
            || view.visibility != View.VISIBLE
            || view.windowVisibility != View.VISIBLE
            || (view.parent as? ViewGroup)?.isShown == false
        ) return
        counter++
        if (counter >= getInterval(owner)) {
            // Reset before the load, so the next interval counts from this tick even before a
            // result arrives.
            counter = 0
            owner.requestLoad(null, 2)
        }
    }

    /**
     * The refresh interval in seconds: the value the main adapter reported to the banner
     * (refreshInterval), or the default while none was reported.
     */
    private fun getInterval(owner: BannerAdRequest): Int {
        val interval = owner.refreshInterval
        // A negative value means none was reported. 0 is kept and turns refresh off.
        return if (interval < 0) DEFAULT_INTERVAL_SEC else interval
    }

    companion object {
        private const val TICK_MS = 1000
        private const val DEFAULT_INTERVAL_SEC = 30
    }
}
