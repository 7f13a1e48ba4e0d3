package com.velvovik.internal.main

import android.util.Log
import com.velvovik.internal.mediation.BiddingWaterfallLoader
import com.velvovik.internal.mediation.core.MediationLoader
import com.velvovik.mediation.debug
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

/**
 * Loaders of one ad format: the [core] loader of the core units and the bidding and waterfall
 * [loader] of the other units. Requests run through [holder], on the core while it is enabled and
 * on the loader otherwise.
 */
internal class AdController(core: MediationLoader?, val loader: BiddingWaterfallLoader?) {

    @Volatile
    var core: MediationLoader? = core

    @Volatile
    var holder: ControllerHolder? = null

    init {
        // The core loader is preferred when both exist.
        val entry: MediationAdLoaderWork? = core ?: loader
        if (entry != null) holder = ControllerHolder(entry)
    }

    fun addLoader(loader: MediationLoader, format: AdFormat) {
        core = loader
        val holder = holder
        if (holder == null) {
            this.holder = ControllerHolder(loader)
        } else {
            holder.core = loader
        }
        loader.debug("Enabled for ${format.label}", Log.DEBUG)
    }

    /**
     * The request waiting on the disabled core moves to the bidding and waterfall loader; with no
     * such loader every request of the format fails with NO_FILL.
     */
    fun disableLoader(loader: MediationLoader, format: AdFormat) {
        // Only the loader currently acting as core is disabled. Any other call is ignored.
        if (core !== loader) return
        core = null
        loader.debug("Disabled for ${format.label}", Log.DEBUG)
        loader.pause()
        val holder = holder ?: return
        // The waiting request is read under the holder lock.
        val current = synchronized(holder.lock) { holder.current }
        val fallback = this.loader
        if (fallback != null) {
            holder.core = fallback
            // The waiting request restarts on the fallback loader on a worker thread.
            if (current != null) CASHandler.work(current.loaderTask(fallback))
        } else {
            // The holder is cleared first, so later requests find none while the pending ones
            // fail.
            this.holder = null
            holder.fail(AdError.NO_FILL)
            if (current != null) {
                // The request is detached from the queue before it fails.
                current.setQueueEntry(null)
                current.onFailure(AdError.NO_FILL)
            }
        }
    }
}
