/*
 * Loads one ad request by running a bidding flow and a waterfall side by side and picking the
 * higher-priced cached result. loadAd records the request and its floor, then startRequest raises
 * the floor from any cached bid and the waterfall's main source, and posts the bidding flow onto
 * CASHandler, along with the waterfall when useWaterfall is set. Each chain is given this object
 * as its controller. completeRequest returns early until both chains are done, then hands the
 * winner to the request or, while priority remains, restarts. currentRequest is the shared state:
 * it is cleared before any success or failure callback, and a null value makes startRequest and
 * completeRequest stop.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.bidding.BidFlow
import com.velvovik.internal.content.ContentRequest
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationInternalEventHandler
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

internal class BiddingWaterfallLoader(
    @JvmField val bidding: BidFlow,
    @JvmField val waterfall: Waterfall,
    @JvmField var priority: Int,
    @JvmField val useWaterfall: Boolean
) : DebugUnit, MediationAdLoaderWork {

    /**
     * Highest floor seen for the current attempt; applyFloor only raises it, and completeRequest
     * resets it to 0 once a result is picked.
     */
    @JvmField
    var requestFloor = 0.0
    @JvmField
    var currentRequest: ContentRequest? = null
    /**
     * Set per request when bidding units exist and the request carries the cas_mediation_bid_only
     * parameter; the waterfall is then skipped both when starting and when choosing a winner.
     */
    @JvmField
    var biddingOnly = false

    @JvmField
    var eventHandler: WeakEventHandler? = null

    /**
     * Empty string when no request is active.
     */
    override val logTag: String get() = currentRequest?.logTag.orEmpty()

    override fun loadAd(request: MediationAdUnitRequest) {
        // The cast throws ClassCastException for any other MediationAdUnitRequest type.
        request as ContentRequest

        currentRequest = request
        applyFloor(request.floor)
        biddingOnly = bidding.units.isNotEmpty() &&
                request.getParameter("cas_mediation_bid_only") != null
        if (biddingOnly) {
            debug("Request use Bidding Only mode",
                Log.DEBUG
            )
        }
        startRequest()
    }

    fun startRequest() {
        if (currentRequest == null) return
        // In bidding-only mode the remaining priority is dropped at once, so a failed attempt goes
        // straight to onFailure instead of restarting.
        if (priority > 0) {
            if (biddingOnly) {
                bidding.priority = 0
                priority = 0
            } else {
                debug("Begin request with priority $priority",
                    Log.VERBOSE
                )
            }
        }

        // Picks the cached bid with the highest CPM; because the test is "not greater", a later
        // unit with an equal CPM replaces an earlier one.
        var cachedBid: MediationRequestUnit? = null
        for (unit in bidding.units) {
            if (unit.isAdCached() && (cachedBid == null
                        || !(cachedBid.getCostPerMille() > unit.getCostPerMille())))
                cachedBid = unit
        }

        // The floor can only rise: with a floor of 1.0, a cached bid at 0.8 leaves it at 1.0, and
        // a waterfall main source at 1.5 then lifts it to 1.5.
        cachedBid?.getCostPerMille()?.run {
            applyFloor(this)
        }

        if (!biddingOnly) {
            waterfall.getMainSource()?.run {
                applyFloor(getCostPerMille())
            }

            if (useWaterfall) {
                waterfall.controller = this
                // A waterfall that has run past its end restarts from half of winnerIndex, e.g.
                // winnerIndex 6 gives 3, and -1 gives 0 because integer division truncates toward
                // zero.
                if (waterfall.nextIndex >= waterfall.units.size) {
                    waterfall.nextIndex = waterfall.winnerIndex / 2
                    waterfall.debug("Begin request from place ${waterfall.nextIndex}",
                        Log.VERBOSE
                    )
                }

                // When useWaterfall is false the waterfall is not posted here; continueLoad starts
                // it instead.
                CASHandler.post(waterfall)
            }
        }

        bidding.controller = this
        if (bidding.canStart()) {
            bidding.debug("Begin request",
                Log.VERBOSE
            )

            // running is set before the post, so it is already true when the posted flow runs.
            bidding.running = true
            CASHandler.post(bidding)
        }
    }

    fun completeRequest() {
        // Both chains must be finished before a winner is chosen; an early call just returns and a
        // later call does the picking.
        if (!bidding.canStart()) {
            bidding.debug("Waiting for completion",
                Log.DEBUG
            )
            return
        }
        if (!biddingOnly && waterfall.nextIndex < waterfall.units.size) {
            waterfall.debug("Waiting for completion",
                Log.DEBUG
            )
            return
        }

        val request = currentRequest
        // A request whose callback is gone is dropped without any result callback.
        if (request == null || !request.isCallbackAlive()) {
            debug("Ad request is lost",
                Log.DEBUG
            )
            currentRequest = null
            return
        }

        // System choice Ad from best Price
        var bestBid: MediationRequestUnit? = null
        for (unit in bidding.units) {
            if (unit.isAdCached() && (bestBid == null
                        || !(bestBid.getCostPerMille() > unit.getCostPerMille())))
                bestBid = unit
        }
        // In bidding-only mode the waterfall never competes, even if it holds a loaded source.
        val bestWaterfallAd = if (biddingOnly) null else waterfall.getMainSource()

        // Bidding wins ties: a bid at 2.0 beats a waterfall source at 2.0, while a bid at 1.5
        // loses to it. The winner is null only when there is neither a cached bid nor a waterfall
        // main source.
        val winnerChain: SourceList
        val loserChain: SourceList
        val winner: MediationRequestUnit?
        val loser: MediationRequestUnit?
        if (bestBid == null || (bestWaterfallAd != null &&
                    bestBid.getCostPerMille() < bestWaterfallAd.getCostPerMille())) {
            winnerChain = waterfall
            loserChain = bidding
            winner = bestWaterfallAd
            loser = bestBid
        } else {
            winnerChain = bidding
            loserChain = waterfall
            winner = bestBid
            loser = bestWaterfallAd
        }
        requestFloor = 0.0
        if (winner != null) {
            // A success zeroes any remaining priority.
            consumePriority(true)
            val winAd = winner.prepareAd()
            if (winAd == null) {
                debug("Win unit return null from free ad",
                    Log.ERROR
                )

                // Runs the selection again from the top after the winner failed to give an ad.
                completeRequest()
                return
            }

            if (loser != null) {
                val loserAd = loser.ad
                if (loserAd != null && loserChain.isDebugLogEnabled(Log.DEBUG)) {
                    loserChain.debug(loserAd.getSourceName()
                                + ": Loss with " + "$" + CASUtils.formatDecimal(loser.getCostPerMille()),
                        Log.DEBUG
                    )
                }
                loserChain.addSource(winner)
            }

            if (winnerChain.isDebugLogEnabled(Log.DEBUG)) {
                winnerChain.debug(winAd.getSourceName()
                            + ": Won with " + "$" + CASUtils.formatDecimal(winAd.getCostPerMille()),
                    Log.DEBUG
                )
            }

            // The loser is null when the other chain had nothing cached.
            winnerChain.replaceSource(winner, loser)
            // Cleared before handleAdLoaded, so nothing afterwards overwrites a new request
            // started from inside the callback.
            currentRequest = null
            try {
                request.handleAdLoaded(winAd, winner.request)
            } catch (assertion: AssertionError) {
                throw assertion
            } catch (e: Throwable) {
                debug("On Load success callback failed ${Log.getStackTraceString(e)}",
                    Log.ERROR
                )
            }
        } else {
            // The reported error is the unit error with the highest code across both chains; it
            // keeps code 0 when no unit has an error.
            var worstError = AdError(0)
            for (unit in bidding.units) {
                val error = unit.error
                if (error != null && worstError.code < error.code)
                    worstError = error
            }
            for (unit in waterfall.units) {
                val error = unit.error
                if (error != null && worstError.code < error.code)
                    worstError = error
            }
            // While priority is positive, a failed attempt restarts the whole request instead of
            // reporting failure.
            if (consumePriority(false)) {
                startRequest()
            } else {
                currentRequest?.run {
                    currentRequest = null
                    onFailure(worstError)
                }
            }
        }
    }

    fun continueLoad() {
        // Without useWaterfall and outside bidding-only mode, the waterfall is started only here,
        // not in startRequest.
        if (biddingOnly || useWaterfall) {
            completeRequest()
        } else {
            waterfall.controller = this
            if (waterfall.nextIndex >= waterfall.units.size) {
                waterfall.nextIndex = waterfall.winnerIndex / 2
                waterfall.debug("Begin request from place ${waterfall.nextIndex}",
                    Log.VERBOSE
                )
            }

            CASHandler.post(waterfall)
        }
    }

    fun applyFloor(floor: Double) {
        if (requestFloor < floor) {
            requestFloor = floor
            debug("Apply request floor $floor",
                Log.VERBOSE
            )
        }
    }

    fun penalizeUnits(list: SourceList, networkID: Int, error: AdError) {
        // Event type passed to the handler: 1 for the bidding flow, 2 for the waterfall, 0 for any
        // other list.
        val eventType = when (list) {
            is BidFlow -> 1
            is Waterfall -> 2
            else -> 0
        }
        var i = 0
        val size = list.size
        while (i < size) {
            val unit = list.getSourceAt(i++)
            // Every unit from the given network is penalized, not only the first match.
            if (unit.networkUnit.source.id == networkID) {
                unit.destroyAd()
                unit.applyError(error, true)
                val handler = eventHandler
                handler?.onEvent(unit, eventType)
                unit.debug("Ad Unit get penalty with error: ${error.message}",
                    Log.WARN
                )
            }
        }
    }

    /**
     * Returns true whenever priority was positive on entry, even if this call brings it to 0, so
     * the caller restarts once more. With priority 2, failures go 2 to 1 (retry), 1 to 0 (retry),
     * then a third failure returns false and the request fails.
     */
    fun consumePriority(success: Boolean): Boolean {
        if (priority > 0) {
            if (success) {
                priority = 0
            } else {
                priority--
            }
            if (priority == 0) {
                // Reaching 0 sends the waterfall's winnerIndex back to 0 unless it is negative,
                // and zeroes the bidding priority.
                if (waterfall.winnerIndex >= 0) {
                    waterfall.winnerIndex = 0
                }
                bidding.priority = 0
            }
            return true
        }
        return false
    }
}
