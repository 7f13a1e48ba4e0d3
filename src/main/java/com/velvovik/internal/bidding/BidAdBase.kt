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

/**
 * Shared bid state for bidding units: expiry, clearing price and a weakly held listener.
 */
internal abstract class BidAdBase(request: ContentRequest) : MediationRequestUnit(request),
    MediationAdBid {

    var expireTime: Long = 0

    // Clearing price, raised to the highest price given by a win or loss notice
    var price = 0.0

    // Source that gave the clearing price
    var winSourceIndex = 0

    /**
     * The listener is held weakly, so this unit never keeps it alive; it reads null once it has
     * been collected.
     */
    final override var listener: MediationAdListener?
        get() = listenerRef.reference?.get() as MediationAdListener?
        set(value) {
            listenerRef.reference = if (value != null) WeakReference(value) else null
        }

    val listenerRef = WeakOwner(null)

    /**
     * Derived from the registry and read-only; assignment is ignored.
     */
    final override var sourceId: Int
        get() = AdapterRegistry.getSource(source).id
        set(value) {}

    final override var unitId: String
        get() = request.unitId
        set(value) {
            request.unitId = value
        }

    final override var extras: MediationParameters? = null

    abstract fun requestBid(
        mainRequest: ContentRequest,
        auctionId: String,
        floor: Double
    )

    final override val bidResponse: String?
        get() = request.bidResponse

    override fun getFloorPenaltySec(): Int {
        return unit.source.adapterContent.getIntParameter("bid_penalty_sec", 0)
    }

    override var creativeId: String?
        get() = ad?.creativeId
        set(value) {
            ad?.creativeId = value
        }

    /**
     * Returns itself only while isAdCached holds, which may also fire the expiry path in
     * subclasses.
     */
    final override fun prepareAd(): MediationAd? = if (isAdCached()) this else null

    override fun isExpired(): Boolean {
        return !isAdCached()
    }
}
