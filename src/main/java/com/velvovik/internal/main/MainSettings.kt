package com.velvovik.internal.main

import com.velvovik.internal.content.banner.BannerSizeRequest
import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.NetworkMediationInfo
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.LastPageAdContent
import java.util.UUID

/**
 * Process-wide state of the mediation: one [MainAdAdapter] per CAS id and the request factory.
 */
internal object MainSettings {

    /**
     * Guarded by its own monitor.
     */
    private val adapters = HashMap<String, MainAdAdapter>()

    /**
     * Unit of source 0, the main adapter itself.
     */
    val mainUnit = NetworkMediationInfo(AdapterRegistry.getAdSource(0), "Main")

    /**
     * Unit of the server-side ORTB request, which bids for several sources at once.
     */
    val coreNetwork = NetworkMediationInfo(AdapterRegistry.getAdSource(0), "Core")

    /**
     * Set by the config's disable_mrec_units; MREC units then read unit ids without the "mrec"
     * suffix.
     */
    @Volatile
    var disableMrecUnits = false

    /**
     * One token per process, so a request is attached and registered once per session.
     */
    val sessionToken: String = UUID.randomUUID().toString()

    @Volatile
    var lastPageAdContent: LastPageAdContent? = null

    /**
     * Looks up only and never creates an adapter.
     */
    fun findAdapter(casId: String): MainAdAdapter? {
        synchronized(adapters) {
            return adapters[casId]
        }
    }

    fun getAdapter(casId: String): MainAdAdapter {
        synchronized(adapters) {
            // getOrPut runs under the lock, so each CAS id gets exactly one adapter across
            // threads.
            return adapters.getOrPut(casId) { MainAdAdapter(casId) }
        }
    }

    fun createRequest(casId: String, format: AdFormat): AdFormatRequest {
        // The screen check comes first: a format that is both a screen ad and an ad view gets a
        // ScreenAdRequest.
        return when {
            format.isScreenAd -> ScreenAdRequest(format, casId)
            format.isAdView -> BannerSizeRequest(format, casId)
            else -> AdFormatRequest(format, casId)
        }
    }

    fun createTask(event: Int, casId: String): AnalyticsTask? {
        // Null when no adapter exists for the id; none is created.
        return findAdapter(casId)?.adapterUnits?.createTask(event)
    }
}
