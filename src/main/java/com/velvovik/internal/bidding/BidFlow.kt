/*
 * Runs one bidding pass over a fixed array of bid units for a linked BiddingWaterfallLoader and
 * reports the outcome back to it. Construction gives each unit a weak reference back to the flow,
 * and `controller` must be set before `run`, which returns silently without it. `run` checks the
 * request, priority and postponement. It then either reuses each unit's cached ad, passing its
 * price to the controller's floor, or starts a fresh bid, with all fresh bids sharing one auction
 * id. `running` and the units' statuses gate `canStart`, which decides when the controller is told
 * to `continueLoad`, while `addSource` and `replaceSource` notify losing units and set the price
 * the winner pays.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.mediation.BiddingWaterfallLoader
import com.velvovik.internal.mediation.MediationRequestUnit
import com.velvovik.internal.mediation.SourceList
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler

import java.lang.ref.WeakReference
import java.util.UUID

internal class BidFlow(
    val units: Array<BidAdBase>,
    var priority: Int,
) : SourceList, Runnable {

    var controller: BiddingWaterfallLoader? = null
    /**
     * `canStart` returns false while this is true; `run` clears it on every exit except a missing
     * controller and a postponed request.
     */
    var running = false

    init {
        var index = units.size
        while (index-- > 0) {
            // The reference is weak, so a unit's handle to its flow does not keep the flow
            // reachable.
            units[index].handlerRef.reference = WeakReference(this)
        }
    }

    override val logTag: String
        get() = (controller?.logTag ?: "Unlinked") + " > Bidding"

    override fun run() {
        val controllerLocal = controller ?: run {
            debug("Flow lost controller", Log.DEBUG)
            return
        }
        val request = controllerLocal.currentRequest ?: run {
            debug("Flow lost request", Log.DEBUG)
            running = false
            controllerLocal.continueLoad()
            return
        }
        if (units.isEmpty()) {
            debug("Flow have no ad units", Log.VERBOSE)
            running = false
            controllerLocal.continueLoad()
            return
        }

        // Only flows whose priority equals the controller's current priority take part; any other
        // flow hands control straight back through `continueLoad`.
        if (priority != controllerLocal.priority) {
            debug("Skip low priority request", Log.VERBOSE)
            running = false
            controllerLocal.continueLoad()
            return
        }

        // Only requests with unit id "Core" consult postponement, and this return neither clears
        // `running` nor calls `continueLoad`.
        if (request.unitId == "Core"
            && Services.isRequestPostponed(this)
        ) {
            debug("Flow was postponed", Log.VERBOSE)
            return
        }

        // Thin banner size (kind 3) accepts native units only
        var thinBanner = false
        if (request is MediationBannerAdRequest) {
            thinBanner = request.adSize.kind == 3
        }
        // One auction id is shared by every unit request started in this pass.
        val auctionId = UUID.randomUUID().toString()

        for (unit in units) {
            if (unit.shouldSkipRequest()) {
                continue
            }

            if (thinBanner && unit.request.format !== AdFormat.NATIVE) {
                unit.debug("Skip as not intended for Thin banner size", Log.DEBUG)
                continue
            }

            if (unit.isAdCached()) {
                // A cached ad is reused only if its price meets the floor and the unit accepts the
                // new request; for example, floor 1.50 with cached 2.00 is reused and 2.00 goes to
                // `applyFloor`, while floor 2.50 destroys the ad and rebids.
                if (request.floor <= unit.costPerMille && unit.request.isRequestAccepted(request)) {
                    if (unit.isDebugLogEnabled(Log.DEBUG)) {
                        unit.ad?.let {
                            val cpm = "$" + CASUtils.formatDecimal(unit.costPerMille)
                            unit.debug("${it.sourceName}: Cached Bid $cpm", Log.DEBUG)
                        }
                    }

                    controllerLocal.eventHandler?.onEvent(unit, 1)

                    controllerLocal.applyFloor(unit.costPerMille)
                    continue
                } else {
                    unit.debug("The ad will be destroyed due to a change in the request parameters", Log.DEBUG)
                    unit.destroyAd()
                }
            }

            unit.requestBid(request, auctionId, controllerLocal.requestFloor)

            controllerLocal.eventHandler?.onEvent(unit, 1)
        }
        // `continueLoad` fires here only if no unit is left at status 10; otherwise
        // `setActiveSource` resumes the load later through `canStart`.
        running = false
        if (canStart()) {
            controllerLocal.continueLoad()
        }
    }

    override fun getSize(): Int = units.size

    /**
     * Among units with no active request, this picks the highest-priced cached ad that is not a
     * MediationAdBid; because the comparison is `<=`, a tie goes to the later unit, and null comes
     * back when none qualify.
     */
    override fun getMainSource(): MediationRequestUnit? {
        var defaultUnit: MediationRequestUnit? = null
        for (unit in units) {
            if (unit.isRequestActive()) continue
            val ad = unit.ad
            if (ad == null || ad is MediationAdBid) continue
            if (defaultUnit == null || defaultUnit.costPerMille <= unit.costPerMille) {
                defaultUnit = unit
            }
        }
        return defaultUnit
    }

    override fun getSourceAt(index: Int) = units[index]

    /**
     * Every unit, the winner included, is sent loss code 103 with the winner's price and source.
     */
    override fun addSource(winner: MediationRequestUnit) {
        var costPerMille = winner.costPerMille
        var source = winner.getSource()

        for (task in units) {
            task.noticeLoss(103, costPerMille, source)
        }
    }

    /**
     * The paid price starts at the replacement's price (0.0 if none), rises to an ORTB winner's
     * own next price, then to the best cached rival; for example, replacement 1.0, ORTB 1.2 and
     * rival 1.5 give 1.5 with the rival's source.
     */
    override fun replaceSource(winner: MediationRequestUnit, replacement: MediationRequestUnit?) {
        // Throws ClassCastException if the winner is not a BidAdBase.
        winner as BidAdBase

        var costPerMille = if (replacement == null) 0.0 else replacement.costPerMille
        var source = if (replacement == null) 0 else replacement.ad?.source ?: 0

        if (winner is OrtbBidRequest) {
            val realCost = winner.price
            if (costPerMille < realCost) {
                costPerMille = realCost
                source = winner.winSourceIndex
            }
        }

        for (task in units) {
            if (task !== winner && task.isAdCached()) {
                if (costPerMille < task.costPerMille) {
                    costPerMille = task.costPerMille
                    source = task.source
                }
                task.noticeLoss(102, winner.costPerMille, winner.source)
            }
        }

        winner.winSourceIndex = source
        winner.price = costPerMille
    }

    override fun setActiveSource(task: MediationRequestUnit, active: Boolean) {
        val controllerLocal = controller ?: return
        controllerLocal.eventHandler?.onEvent(task, 1)

        controllerLocal.applyFloor(task.costPerMille)
        if (this.canStart()) {
            // The final floor update and `continueLoad` run in a later post on CASHandler rather
            // than inside this callback.
            CASHandler.post { reportWinnerCost(controllerLocal, task) }
        }
    }

    fun canStart(): Boolean {
        if (running) return false
        for (unit in units) {
            // A unit at status 10 blocks continuing, as does a pass that is still running.
            if (unit.status == 10) return false
        }
        return true
    }

    private companion object {
        private fun reportWinnerCost(controller: BiddingWaterfallLoader, winner: MediationRequestUnit) {
            controller.apply {
                applyFloor(winner.costPerMille)
                continueLoad()
            }
        }
    }
}
