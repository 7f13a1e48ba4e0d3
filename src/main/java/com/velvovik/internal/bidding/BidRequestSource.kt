/*
 * Wraps a network's own bid ad in the BidAdBase lifecycle. requestBid resets state and copies the
 * main request; onAdLoadSuccess fixes a price and starts a five-minute validity window. After
 * that, either loadAdContent (a win) or noticeLoss (a loss) passes the outcome to the network ad.
 * These steps share price, winSourceIndex and expireTime: the highest reported clearing price is
 * kept, and an expireTime of 0 means no window is running. isAdCached checks the window, and once
 * it has passed it reports expiry, sends a loss notice and destroys the ad.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationSingleAd
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

internal class BidRequestSource(
    val adRequest: AdBidRequest
) : BidAdBase(adRequest) {

    override fun getRevenuePrecision(): Int {
        // Zero when no ad is held.
        return ad?.getRevenuePrecision() ?: 0
    }

    override fun isAdCached(): Boolean {
        if (!super.isAdCached()) return false
        val expire = expireTime
        // An expireTime of zero means no window, so the ad counts as cached; otherwise it expires
        // at or after the stored time.
        if (expire != 0L && expire <= System.currentTimeMillis()) {
            val ad = ad
            if (ad != null) {
                ad.getListener()?.onAdExpired(ad)
                if (ad is MediationAdBid) {
                    // A failing loss notice is logged and does not stop destroyAd; only
                    // AssertionError is rethrown.
                    try {
                        ad.noticeLoss(102,
                            0.0, 0)
                    } catch (e: AssertionError) {
                        throw e
                    } catch (e: Throwable) {
                        debug("Notice loss on expire " + Log.getStackTraceString(e), Log.ERROR)
                    }
                }
                destroyAd()
            }
            return false
        }
        return true
    }

    /**
     * Handles a win: applies the new clearing price and hands the ad to the content request. The
     * ad is then released, unless it is a MediationSingleAd, which stays held.
     */
    override fun loadAdContent(request: MediationAdContentRequest, newPrice: Double, newSourceIndex: Int) {
        val ad = ad
        // Refused while a request is still active, or after the ad was already taken or destroyed.
        if (isRequestActive() || ad == null) {
            request.onFailure(AdError("Operation Load ad Content not applied"))
            return
        }
        request as ContentRequest
        status = 10
        // The price only rises: a stored 1.5 with a newPrice of 1.2 keeps 1.5 and the old
        // winSourceIndex.
        if (price < newPrice) {
            price = newPrice
            winSourceIndex = newSourceIndex
        }
        // For example, a bid of 2.0 with no clearing price sends 1.6.
        if (price < 0.0001) {
            // Fall back to 80% of the bid price when no clearing price is known
            price = costPerMille * 0.8
        }
        if (isDebugLogEnabled(Log.DEBUG)) {
            val winPrice = "$" + CASUtils.formatDecimal(costPerMille)
            val clearPrice = "$" + CASUtils.formatDecimal(price)
            val clearFrom = AdapterRegistry.getAdSource(winSourceIndex)
            debug("${ad.getSourceName()}: Won notice $winPrice, " +
                    "clearing price $clearPrice from ${clearFrom.name}", Log.DEBUG)
        }
        // expireTime and ad are cleared before the load, so isAdCached and noticeLoss no longer
        // act on this ad; only a MediationSingleAd is put back.
        expireTime = 0
        this.ad = null

        var clearAd = true
        if (ad is MediationSingleAd) {
            status = 11
            this.ad = ad
            clearAd = false
        }

        // Points the request at this bid's network unit before the content load.
        request.unit = networkUnit

        if (ad is MediationAdBid) {
            // Starting timeout for load content
            val timeoutMillis = networkUnit.source.content
                .getIntParameter("load_timeout", 50) * 1000

            // load_timeout is in seconds with a default of 50, giving 50000 ms. Any job already
            // scheduled on the request is cancelled before the new one is posted, and a value of 0
            // or less posts none.
            request.cancelJob()
            if (timeoutMillis > 0) {
                // Force cancel request after timeout
                CASHandler.post(timeoutMillis, request)
            }

            try {
                val loader = ad as? MediationAdLoader

                // The load callback hears of the start only when the ad is also a loader.
                loader?.let { request.getLoadCallback()?.onAdLoadBegin(request, it) }
                ad.loadAdContent(request, price, winSourceIndex)
            } catch (e: Throwable) {
                // A throwing load destroys the ad, records the error and fails the request,
                // returning before the clearAd step.
                destroyAd()
                val error = BidParseException("Load ad content exception", e)
                applyError(error, false)
                request.onFailure(error)
                return
            }
        } else {
            // An ad that is not a MediationAdBid is delivered to the request directly as loaded.
            request.handleAdLoaded(ad, null)
        }

        if (clearAd) {
            destroyAd()
        }
    }

    /**
     * Reports a lost auction to the network ad and then destroys it; it is ignored when no
     * MediationAdBid is held or a request is active.
     */
    override fun noticeLoss(reason: Int, newPrice: Double, newSourceIndex: Int) {
        val ad = ad as? MediationAdBid ?: return
        if (isRequestActive()) {
            debug("Operation Notice Loss not applied", Log.DEBUG)
            return
        }

        // Internal loss reasons are ignored while the ad is still valid
        if (reason >= 100) {
            val expire = expireTime
            // For example, reason 102 arriving while expireTime is still in the future is dropped
            // and the ad is kept; reasons below 100, or an expireTime of 0, always go through.
            if (expire != 0L && expire >= System.currentTimeMillis()) return
        }

        if (price < newPrice) {
            price = newPrice
            winSourceIndex = newSourceIndex
        }
        if (isDebugLogEnabled(Log.DEBUG)) {
            val clearFrom = AdapterRegistry.getAdSource(winSourceIndex)
            val clearPrice = "$" + CASUtils.formatDecimal(price)
            debug("${ad.getSourceName()}: Loss notice reason $reason, " +
                    "won ${clearFrom.name}:${clearPrice}", Log.DEBUG)
        }
        try {
            // The network receives the final, possibly raised, price and the winning source index.
            ad.noticeLoss(reason, price, winSourceIndex)
        } catch (e: AssertionError) {
            throw e
        } catch (e: Throwable) {
            debug("Loss notice " + Log.getStackTraceString(e), Log.ERROR)
        }
        destroyAd()
    }

    /**
     * Takes the ad's CPM as the floor. When costPerMille is not positive, it looks up a predefined
     * price for the same source among remote sources whose label ends in Bid, reading the prices
     * row for the request format at that source's index.
     */
    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        adRequest.floor = ad.getCostPerMille()
        if (costPerMille <= 0) {
            val adapter = MainSettings.findAdapter(request.casId)
            val units = adapter?.adapterUnits
            if (units != null) {
                val priceInfo = units.remoteData
                val source = ad.getSource()
                val format = request.format
                var result: Number? = null
                // The first matching source with a non-null price ends the search; for example, a
                // match at index 3 reads prices[format.value][3].
                for (i in priceInfo.sources.indices) {
                    val network = priceInfo.sources[i]
                    if (network.source.id == source
                        && network.label.endsWith("Bid")
                    ) {
                        result = priceInfo.prices[format.value]?.getOrNull(i)
                        if (result != null) break
                    }
                }
                if (result != null) {
                    val price = result.toFloat()
                    val message = "Loaded encrypted price so used predefined value $price"
                    if (isDebugLogEnabled(Log.WARN)) {
                        debug("${ad.getSourceName()}: $message", Log.WARN)
                    }
                    // The predefined price is set on the ad with revenue precision 3 and flagged
                    // in the ad extras with cas_bid_unknown.
                    ad.setCostPerMille(price.toDouble())
                    ad.setRevenuePrecision(3)
                    adRequest.floor = ad.getCostPerMille()
                    ad.getExtras()?.setParameter("cas_bid_unknown", 1)
                }
            }
            // With still no positive price, the load fails with status 2 and a loss notice of
            // reason 9, sent before onAdLoadFailure.
            if (costPerMille <= 0) {
                val error = AdError(0, "Missing Bid price")
                applyError(error, false)
                status = 2
                noticeLoss(9, 0.0, 0)

                onAdLoadFailure(request, error)
                return
            }
        }

        // Ads that are not a MediationAdBid store the placeholder text.
        adRequest.bidResponse = (ad as? MediationAdBid)?.getBidResponse() ?: "Not Used"
        // Loaded bid stays valid for 5 minutes
        expireTime = System.currentTimeMillis() + 300000L
        super.onAdLoadSuccess(request, ad)
    }

    override fun setRevenuePrecision(precision: Int) {
        ad?.setRevenuePrecision(precision)
    }

    /**
     * Also clears the bid state kept on adRequest, so the next bid starts with a zero floor and no
     * response.
     */
    override fun destroyAd() {
        adRequest.bidResponse = null
        adRequest.floor = 0.0
        expireTime = 0
        super.destroyAd()
    }

    /**
     * Resets the outcome state for a new auction, using costPerMille as the floor and copying the
     * main request's data; auctionId is not used here.
     */
    override fun requestBid(mainRequest: ContentRequest, auctionId: String, costPerMille: Double) {
        expireTime = 0
        price = 0.0
        winSourceIndex = 0
        request.floor = costPerMille
        request.bidResponse = null
        request.copyFrom(mainRequest)
    }
}
