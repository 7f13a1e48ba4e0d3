/*
 * Creates ad requests for mediation units of one ad format and orders them by floor. createUnit
 * gets a unit's adapter and attaches the floor, unit and adapter to a new request. Core units are
 * kept in units, and non-core requests go back to the caller.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.bidding.BidRequestFactory
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.main.RemoteData
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat

internal class BiddingUnitsController(
    format: AdFormat,
    casId: String,
    remoteData: RemoteData,
) : BidRequestFactory(format, casId, remoteData), Comparator<ContentRequest> {

    val units = ArrayList<AdFormatRequest>()

    // Orders requests by floor, highest first.
    override fun compare(o1: ContentRequest?, o2: ContentRequest?): Int {
        // A null on either side counts as equal, so nulls keep their place relative to each other.
        if (o1 == null || o2 == null) return 0
        return o2.floor.compareTo(o1.floor)
    }

    fun hasFormatFlags(flags: Int): Boolean {
        // Every bit in flags must be set: stored 0b111 with flags 0b101 gives true, stored 0b100
        // gives false.
        return remoteData.formatFlags[format.value] and flags == flags
    }

    fun createUnit(info: NetworkMediationInfo, floor: Double): AdFormatRequest? {
        val isCore = info.isCoreUnit
        // The adapter is looked up while holding the shared MediationSource lock.
        val adapter: MediationAdapterBase = synchronized(MediationSource.lock) {
            info.source.getAdapter(true)
        }
        if (adapter === InvalidMediationAdapter) return null
        val request = MainSettings.createRequest(casId, format).apply {
            this.floor = floor
            this.unit = info
            this.adapter = adapter
        }
        // Core units yield null whether or not the "id" parameter loads, and only valid ones are
        // added to units.
        if (isCore) {
            if (request.loadUnitIdParam(adapter.config, "id")) {
                adapter.config.setCoreUnit(request.format, true)
                units.add(request)
            } else adapter.debug("Invalid AdUnit Id for Core ${format.label} config", Log.ERROR)
            return null
        }
        return request
    }
}
