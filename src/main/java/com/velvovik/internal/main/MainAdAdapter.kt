package com.velvovik.internal.main

import android.util.Log
import com.velvovik.internal.bidding.BidAdBase
import com.velvovik.internal.bidding.BidFlow
import com.velvovik.internal.bidding.OrtbBidRequest
import com.velvovik.internal.http.HttpHelper
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.BiddingUnitsController
import com.velvovik.internal.mediation.BiddingWaterfallLoader
import com.velvovik.internal.mediation.MediationManagerImpl
import com.velvovik.internal.mediation.MediationRequestUnit
import com.velvovik.internal.mediation.Waterfall
import com.velvovik.internal.mediation.core.MediationCoreJob
import com.velvovik.internal.mediation.core.MediationCoreUnit
import com.velvovik.internal.mediation.core.MediationLoader
import com.velvovik.internal.mediation.core.MediationSettings
import com.velvovik.internal.mediation.core.MultiCoreController
import com.velvovik.internal.services.Services
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationMutableInitAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.BuildConfig
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * The "Main" adapter (source 0) of one CAS id. Its initialization gets the mediation config, and
 * it serves every ad request of the CAS id with the loaders of the request's format.
 */
internal class MainAdAdapter(private val casId: String) : MediationAdapterBase() {

    /**
     * notifyInitialized sends nothing while this or initListeners is null.
     */
    var manager: MediationManagerImpl? = null

    var initListeners: ArrayList<InitializationListener?>? = null

    /**
     * Null until initialization starts, false while the config loads, true once it is applied.
     */
    @Volatile
    var isInitializeStarted: Boolean? = null

    /**
     * An empty config until applyConfig replaces it; volatile so other threads see the new units.
     */
    @Volatile
    var adapterUnits = AdapterUnits(casId, JSONObject())

    /**
     * Indexed by AdFormat.value; null for a format the config gives no units.
     */
    val controllers = arrayOfNulls<AdController>(AdFormat.values().size)

    /**
     * Queued with the init request's callbacks, so it hears the result of each initialization.
     */
    private val initResult = object : MediationInitAdCallback {
        // Both results go through notifyInitialized, which sends at most once per listener list.
        override fun onInitAdSuccess() {
            notifyInitialized(null)
        }

        override fun onInitAdFailure(error: AdError) {
            notifyInitialized(error)
        }
    }

    fun getController(format: AdFormat): AdController? = controllers[format.value]

    companion object {
        const val CONFIG_URL = "https://config.adsdk.example/mediation/"
    }

    override fun getAdapterVersion(): String = BuildConfig.VERSION_NAME

    override fun getSDKVersion(): String = BuildConfig.VERSION_NAME

    override fun getActivityClass(): Class<*> {
        // The main adapter shows nothing itself.
        throw ClassNotFoundException()
    }

    /**
     * True only after applyConfig has built every controller.
     */
    override fun isInitialized(): Boolean = isInitializeStarted == true

    /**
     * A manager built again after the initialization ended hears its result at once.
     */
    override fun prepareIfAllowed(casId: String, callback: MediationInitAdCallback?): MediationMutableInitAdRequest? {
        val request = super.prepareIfAllowed(casId, callback)
        // State 2 reports success and 3 the stored error; any other state waits for initResult.
        when (config.initState) {
            2 -> notifyInitialized(null)
            3 -> notifyInitialized(config.initError)
        }
        return request
    }

    override fun initAds(request: MediationInitAdRequest) {
        request as AdInitRequest
        // Only the first call moves null to false; a later call leaves true in place.
        if (isInitializeStarted == null) isInitializeStarted = false
        synchronized(request.stateLock) {
            val callbacks = request.pendingCallbacks
                ?: ArrayList<MediationInitAdCallback>().also { request.pendingCallbacks = it }
            // The contains check keeps one initResult in the list however often initAds runs.
            if (!callbacks.contains(initResult)) callbacks.add(initResult)
        }
        // The config is fetched on every call, even when one is already applied.
        loadConfig(request)
    }

    /**
     * Fetches the mediation config of this CAS id on the IO executor, applies it with
     * [applyConfig] and ends the request: an id the server does not hold (404) is not registered.
     * The system property "velvovik.config.url" replaces the config host.
     */
    fun loadConfig(request: AdInitRequest) {
        // The id is appended with no separator, so a replacement must end in the path's slash, as
        // CONFIG_URL does.
        val url = (System.getProperty("velvovik.config.url") ?: CONFIG_URL) + casId
        // The blocking HTTP call and applyConfig both run on the IO executor.
        CASHandler.postIO {
            val error = try {
                val call = with(HttpHelper) { Request.Builder().url(url).addUserAgent().buildCall(this@MainAdAdapter) }
                // use closes the response on every branch.
                call.execute().use { response ->
                    when (response.code()) {
                        200 -> {
                            // A null body parses as "", which throws and is reported as an invalid
                            // config. A throw inside applyConfig is reported the same way.
                            applyConfig(JSONObject(HttpHelper.readResponseBody(response) ?: ""))
                            null
                        }
                        404 -> AdError(10, "Not registered ID")
                        else -> AdError(0, "Config response ${response.code()}")
                    }
                }
            } catch (e: IOException) {
                // IOException is caught before Throwable, so network failures are not reported as
                // config errors.
                AdError.NO_CONNECTION
            } catch (e: Throwable) {
                BidParseException("Invalid mediation config", e)
            }
            // Each load ends the request exactly once, on the IO thread.
            if (error == null) request.onSuccess() else request.onFailure(error)
        }
    }

    /**
     * Applies a parsed mediation config (shape in [RemoteData]): network adapter parameters,
     * main settings, services and the loaders of every format.
     */
    fun applyConfig(json: JSONObject) {
        // Adapters are configured before the units that use them are built.
        AdapterRegistry.configure(json.optJSONArray("adapters"))
        val units = AdapterUnits(casId, json)
        // Every main setting is also copied into this adapter's config parameters.
        units.settings.config?.let { settings ->
            for (key in settings.keys()) config.setParameter(key, settings.get(key))
        }
        MainSettings.disableMrecUnits = units.settings.getIntParameter("disable_mrec_units", 0) == 1
        // Set before readServices, which receives the same units.
        adapterUnits = units

        val consentManager = Services.consentManager
        consentManager.readServices(units)

        val coreSettings = MediationSettings(json.optJSONObject("core") ?: JSONObject())
        // optString gives "" when the key is missing.
        val bidEndpoint = json.optString("bidEndpoint")
        for (format in AdFormat.values()) {
            // Every format is replaced, so a format the new config drops goes back to null.
            controllers[format.value] =
                createController(format, units.remoteData, coreSettings, bidEndpoint)
        }
        // Set only after every controller exists, so isInitialized turns true only once the
        // loaders are in place.
        isInitializeStarted = true
        consentManager.presentAutomatically()
    }

    private fun createController(
        format: AdFormat,
        data: RemoteData,
        coreSettings: MediationSettings,
        bidEndpoint: String
    ): AdController? {
        // A format with no frequency row gets no controller.
        val frequencies = data.frequencies[format.value] ?: return null
        val prices = data.prices[format.value]
        val factory = BiddingUnitsController(format, casId, data)
        val waterfallUnits = ArrayList<ContentRequest>()
        for (i in data.sources.indices) {
            // A missing column or a value of 0 or less leaves the unit out of this format.
            if (frequencies.getOrElse(i) { 0f } <= 0f) continue
            val info = data.sources[i]
            // A missing floor reads 0.
            val floor = prices?.getOrNull(i)?.toDouble() ?: 0.0
            val request = factory.createUnit(info, floor) ?: continue
            // A unit whose request carries bid data becomes a bid, one taken by the server-side
            // request becomes its signal, any other goes to the waterfall.
            val slot = factory.bidRequests.size
            // The slot is reserved before createBidRequest, so the bid's index matches its place
            // in bidRequests. A unit that does not bid leaves null there.
            factory.bidRequests.add(null)
            // Counted before the call. If the list grows, createBidRequest took the unit as a
            // server-side signal.
            val signals = factory.serverBidRequests.size
            val bid = factory.createBidRequest(info.source, request, request.adapter!!, slot)
            if (bid != null) {
                factory.bidRequests[slot] = bid
            } else if (factory.serverBidRequests.size == signals) {
                waterfallUnits.add(request)
            }
        }

        val bids = ArrayList<BidAdBase>()
        // Null slots are dropped; order is kept.
        for (bid in factory.bidRequests) {
            if (bid != null) bids.add(bid)
        }
        // All server-side signals share one ORTB request under the coreNetwork unit.
        if (factory.serverBidRequests.isNotEmpty()) {
            val request = MainSettings.createRequest(casId, format).apply {
                unit = MainSettings.coreNetwork
            }
            bids.add(OrtbBidRequest(factory.serverBidRequests.toTypedArray(), request, bidEndpoint))
        }

        // The factory's comparator orders the core units before the core is built.
        factory.units.sortWith(factory)
        // A single unit runs alone; several run as jobs under coreSettings.
        val core: MediationLoader? = when (factory.units.size) {
            0 -> null
            1 -> MediationCoreUnit(factory.units[0])
            else -> MultiCoreController(
                ArrayList(factory.units.map { MediationCoreJob(it) }), coreSettings
            )
        }
        // With no bids and no waterfall only the core is left. A format with no core either gets
        // no controller.
        if (bids.isEmpty() && waterfallUnits.isEmpty()) {
            return if (core == null) null else AdController(core, null)
        }

        waterfallUnits.sortWith(factory)
        // Units of the highest lvl are tried first; each failed round lets the next lvl in.
        val priority = waterfallUnits.maxOfOrNull { it.unit?.level ?: 0 } ?: 0
        val waterfall = Waterfall(
            Array(waterfallUnits.size) { MediationRequestUnit(waterfallUnits[it]) },
            factory.hasFormatFlags(2)
        )
        val loader = BiddingWaterfallLoader(
            BidFlow(bids.toTypedArray(), priority), waterfall, priority, factory.hasFormatFlags(1)
        )
        return AdController(core, loader)
    }

    /**
     * Starts the request on its format's loader, or queues it behind the request that loader is
     * running and gives back the holder as its loader.
     */
    private fun loadFormat(request: MediationAdUnitRequest): MediationAdLoader? {
        request as ContentRequest
        val holder = getController(request.format)?.holder
        if (holder == null) {
            // The request fails at once and gets no loader.
            request.onFailure(AdError(10, "${request.format.label} Ad units not configured"))
            return null
        }
        synchronized(holder.lock) {
            val current = holder.current
            // The current request asking again is started again, not queued behind itself.
            if (current != null && current !== request) {
                // A core that loads in parallel takes the request at once.
                val parallel = (holder.core as? MediationLoader)?.getWork()
                // A request taken by a parallel core is neither queued nor attached to the holder.
                if (parallel != null) return parallel
                holder.queue.add(request)
                request.setQueueEntry(holder)
                return holder
            }
            holder.current = request
        }
        // Attached outside the lock.
        request.setQueueEntry(holder)
        return holder.core
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? =
        loadFormat(request)

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? =
        loadFormat(request)

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? =
        loadFormat(request)

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? =
        loadFormat(request)

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? =
        loadFormat(request)

    /**
     * Sends the result to the listeners added by the manager builder, once: later attempts find
     * the list empty.
     */
    private fun notifyInitialized(error: AdError?) {
        // With no manager or no listeners nothing is sent; prepareIfAllowed tries again later.
        val manager = manager ?: return
        val listeners = initListeners ?: return
        // Cleared before dispatch, so each listener list hears one result.
        initListeners = null
        // The last argument is the consent flow status; a failed initialization runs no flow and
        // reports 10, as the builder does for an empty CAS id.
        val result = if (error == null) {
            InitialConfiguration(
                null, manager, Services.geoInfo.countryCode,
                Services.privacy.isAppliesGDPR, Services.consentManager.resultCode
            )
        } else {
            InitialConfiguration(error.message, manager, null, false, 10)
        }
        // Listeners run on the main thread.
        CASHandler.main {
            for (listener in listeners) {
                try {
                    listener?.onCASInitialized(result)
                } catch (e: AssertionError) {
                    throw e
                } catch (e: Throwable) {
                    debug("On CAS initialized " + Log.getStackTraceString(e), Log.ERROR)
                }
            }
        }
    }
}
