/*
 * Walks a fixed array of request units one at a time for a BiddingWaterfallLoader. Each run
 * resumes at nextIndex and skips units below the controller's priority or marked to skip. It stops
 * at a unit under a positive request floor or at a cached ad that still fits the request, and
 * otherwise starts one load and returns. setActiveSource advances nextIndex when the current unit
 * reports back and posts the next run to CASHandler; finish marks the array spent and calls
 * completeRequest. Since nextIndex starts at units.size, a run only finishes until nextIndex is
 * set lower.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference

internal class Waterfall(
    val units: Array<MediationRequestUnit>,
    hasActiveSource: Boolean
) : Runnable, SourceList {

    var controller: BiddingWaterfallLoader? = null
    /**
     * Stays -1 for good when there was no active source, because every change below is guarded by
     * winnerIndex >= 0.
     */
    var winnerIndex = if (hasActiveSource) 0 else -1
    var nextIndex = units.size

    init {
        for (unit in units) {
            // Units hold this waterfall only weakly, so they do not keep it alive.
            unit.handlerRef.reference = WeakReference(this)
        }
    }

    override val logTag: String get() = "${controller?.logTag ?: "Unlinked"} > Waterfall"

    override fun run() {
        val manager = controller
        if (manager == null) {
            debug("Flow lost controller", Log.DEBUG)
            return
        }
        val request = manager.currentRequest ?: run {
            debug("Skipped with no load params", Log.DEBUG)
            finish(manager)
            return
        }
        // Only "Core" requests can be postponed; a postponed run returns without finishing and
        // keeps its position.
        if (request.unitId == "Core") {
            if (Services.isRequestPostponed(this)) {
                debug("Request was postponed", Log.VERBOSE)
                return
            }
        }

        LOOP@ while (nextIndex < units.size) {
            val unit = units[nextIndex]
            val source = unit.networkUnit

            // Ignore low priority request
            if (source.level < manager.priority) {
                nextIndex++
                continue@LOOP
            }

            // Ignore low cost request
            val floor = manager.requestFloor
            if (floor > 0 && unit.request.floor < floor) {
                debug("Skipped with floor $floor", Log.DEBUG)
                break@LOOP
            }

            // Status 10 returns without advancing or finishing, so the next run retries the same
            // unit.
            if (unit.status == 10) {
                return
            }
            if (unit.shouldSkipRequest()) {
                nextIndex++
                continue@LOOP
            }

            // A cached ad that still fits the request wins and ends the walk: with nextIndex 1 and
            // winnerIndex 0, winnerIndex becomes 1. A cached ad that no longer fits is destroyed
            // and loaded again.
            if (unit.isAdCached()) {
                if (unit.request.isRequestAccepted(request)) {
                    manager.eventHandler?.onEvent(unit, 2)
                    manager.applyFloor(unit.costPerMille)
                    if (winnerIndex >= 0) winnerIndex = nextIndex
                    break@LOOP
                } else {
                    unit.debug(
                        "The ad will be destroyed due to a change in the request parameters",
                        Log.DEBUG
                    )
                    unit.destroyAd()
                }
            }
            // Returns after starting one load, so setActiveSource can advance once this unit
            // answers.
            unit.requestLoad(request)
            manager.eventHandler?.onEvent(unit, 2)
            return
        }
        // Running off the end resets a tracked winner to 0; a break leaves it as set.
        if (winnerIndex >= 0 && nextIndex >= units.size) winnerIndex = 0
        finish(manager)
    }

    override fun getSize(): Int = units.size

    override fun getMainSource(): MediationRequestUnit? {
        for (unit in units) {
            if (unit.isAdCached()) {
                return unit
            }
        }
        return null
    }

    override fun getSourceAt(index: Int): MediationRequestUnit = units[index]

    override fun addSource(winner: MediationRequestUnit) {
    }

    override fun replaceSource(winner: MediationRequestUnit, task: MediationRequestUnit?) {
    }

    /**
     * index is read before advancing, so with 3 units and nextIndex 2 the unit moves nextIndex to
     * 3 but still posts a run, which then finishes. Results with fromOnMain never advance
     * nextIndex: bid ads are rejected with error 10 and destroyed, and other ads pass their cost
     * to applyFloor.
     */
    override fun setActiveSource(task: MediationRequestUnit, fromOnMain: Boolean) {
        val manager = controller ?: return
        val index = nextIndex
        if (fromOnMain) {
            val ad = task.ad
            if (ad is MediationAdBid) {
                val error = AdError(10, "Bid Ad not supported in the processing")
                val message = error.toString()
                if (task.isDebugLogEnabled(Log.ERROR)) {
                    task.debug(ad.sourceName + ": " + message, Log.ERROR)
                }
                task.destroyAd()
                task.applyError(error, true)
                manager.eventHandler?.onEvent(task, 2)
            } else {
                manager.applyFloor(task.costPerMille)
            }
        } else if (index < units.size && units[index] === task) {
            nextIndex = index + 1
            manager.eventHandler?.onEvent(task, 2)
        }
        if (index < units.size) {
            CASHandler.post(this)
        }
    }

    private fun finish(controller: BiddingWaterfallLoader) {
        nextIndex = units.size

        if (debugLogEnabled()) {
            // One status character per unit
            val logString = units.joinToString("") {
                // For three units with none of the listed statuses, where the first is cached, the
                // second failed and the third has neither, the log reads "+-*".
                when (it.status) {
                    1, 15 -> "_"
                    10 -> "~"
                    16 -> ">"
                    else -> if (it.isAdCached()) "+"
                    else if (it.error == null) "*"
                    else "-"
                }
            }

            debug(logString, Log.VERBOSE)
        }
        controller.completeRequest()
    }

    private fun debugLogEnabled() = isDebugLogEnabled(Log.VERBOSE) && units.isNotEmpty()
}
