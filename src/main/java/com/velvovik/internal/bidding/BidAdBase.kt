/*
 * Base for a bid-driven mediation unit. It stores the round's expiry and the clearing price and
 * winning source taken from win or loss notices. It holds the listener only weakly. Unit id, bid
 * response and extras pass through to the wrapped ContentRequest. Subclasses implement requestBid,
 * and the ad counts as prepared and unexpired only while isAdCached reports true.
 */
package com.velvovik.internal.bidding

import com.velvovik.internal.WeakOwner
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationRequestUnit
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationParameters

import java.lang.ref.WeakReference

internal abstract class BidAdBase(request: ContentRequest) : MediationRequestUnit(request),
    MediationAdBid {

    /**
     * Epoch milliseconds set by subclasses when a bid arrives; 0 means unset.
     */
    var expireTime: Long = 0

    // Clearing price, raised to the highest price given by a win or loss notice
    var price = 0.0

    // Source that gave the clearing price
    var winSourceIndex = 0

    final override fun getListener(): MediationAdListener? =
        listenerRef.reference?.get() as MediationAdListener?

    final override fun setListener(value: MediationAdListener?) {
        // Only a WeakReference is kept, so this unit does not keep the listener alive, and
        // getListener yields null once it has been collected.
        listenerRef.reference = if (value != null) WeakReference(value) else null
    }

    val listenerRef = WeakOwner<Any>(null)

    /**
     * The id comes from the registry entry for the unit's source index, so the setter below stores
     * nothing.
     */
    final override fun getSourceId(): Int = AdapterRegistry.getAdSource(source).id

    final override fun setSourceId(value: Int) {}

    final override fun getUnitId(): String = request.unitId

    final override fun setUnitId(value: String) {
        request.unitId = value
    }

    private var extras: MediationParameters? = null

    final override fun getExtras(): MediationParameters? = extras

    final override fun setExtras(value: MediationParameters?) {
        extras = value
    }

    abstract fun requestBid(
        mainRequest: ContentRequest,
        auctionId: String,
        floor: Double
    )

    final override fun getBidResponse(): String? = request.bidResponse

    override fun getFloorPenaltySec(): Int {
        // Read from the source's bid_penalty_sec parameter, 0 when absent.
        return networkUnit.source.content.getIntParameter("bid_penalty_sec", 0)
    }

    override fun getCreativeId(): String? = ad?.creativeId

    override fun setCreativeId(value: String?) {
        ad?.creativeId = value
    }

    /**
     * Returns this unit as the ad only while isAdCached holds, otherwise null.
     */
    final override fun prepareAd(): MediationAd? = if (isAdCached()) this else null

    override fun isExpired(): Boolean {
        return !isAdCached()
    }
}
