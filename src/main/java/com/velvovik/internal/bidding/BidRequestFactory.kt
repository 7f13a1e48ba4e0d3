/*
 * Turns each configured mediation source into a bid request for one ad format. It chooses between
 * three routes: a server-side signal, a client-side bid run by the network adapter, or a
 * per-network bid source object. createBidRequest tries these in a fixed order: the "sbid" network
 * data first, then the adapter's client bid flow with the "rtb" (or "unit") key, then that same
 * key through applyRequestParameters. Whichever route succeeds turns off the adapter's own format,
 * clears the source's slot in bidRequests at removeIndex and returns the replacement. createSource
 * either queues a BidSignalUnit in serverBidRequests and returns null, or builds the source class
 * chosen by the source id.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.bidding.source.VungleSource
import com.velvovik.internal.bidding.source.InMobiBidSource
import com.velvovik.internal.bidding.source.RtbSourceType7
import com.velvovik.internal.bidding.source.KidozBidSource
import com.velvovik.internal.bidding.source.YandexSource
import com.velvovik.internal.bidding.source.RtbSourceType30
import com.velvovik.internal.bidding.source.RtbSourceType38
import com.velvovik.internal.bidding.source.HyprMxBidSource
import com.velvovik.internal.bidding.source.RtbSourceType49
import com.velvovik.internal.bidding.source.RtbSourceType52
import com.velvovik.internal.bidding.source.MaticooBidSource
import com.velvovik.internal.bidding.source.PubMaticSource
import com.velvovik.internal.bidding.source.RtbSourceType73
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.main.RemoteData
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationRtbAdapter
import com.velvovik.sdk.AdFormat

/**
 * Holds the bid lists built for one format from remoteData; casId is only kept as a property.
 */
internal abstract class BidRequestFactory(
    val format: AdFormat,
    @get:Suppress("unused")
    val casId: String,
    val remoteData: RemoteData
) : DebugUnit {
    
    override val logTag: String
        get() = format.label

    /**
     * Initial capacity is half the number of remote sources; entries are nullable because a slot
     * is set to null once its source is replaced by a bid request.
     */
    val bidRequests = ArrayList<BidAdBase?>(remoteData.sources.size / 2)

    /**
     * Collects one signal unit per source that takes the server bid flow; createSource appends
     * here instead of returning a source.
     */
    val serverBidRequests = ArrayList<BidSignalUnit>()

    fun createSource(
        sourceInfo: MediationSource,
        request: ContentRequest
    ): BidRequestBase? {
        // The server flow applies only when remoteData carries a non-empty bid token and the
        // source's server_bid_flow parameter is 1, which is its default, so a source opts out by
        // setting any other value.
        if (!remoteData.bidToken.isNullOrEmpty() && sourceInfo.content
                .getIntParameter("server_bid_flow", 1) == 1
        ) {
            serverBidRequests.add(
                BidSignalUnit(
                    request
                )
            )
            return null
        }

        // The adapter is fetched only once the server path is ruled out, and its config supplies
        // the network-specific settings to the built source.
        val network = sourceInfo.getAdapter(true)
        val config = network.getConfig()

        return when (sourceInfo.id) {
            4 ->
                InMobiBidSource(request, config)

            7 ->
                RtbSourceType7(request, config)

            9 ->
                VungleSource(request, config)

            // Ids 11 and 57 share one source class.
            11, 57 ->
                KidozBidSource(request, config)

            19 ->
                YandexSource(request, config)

            30 ->
                RtbSourceType30(request, config)

            38 ->
                RtbSourceType38(request, config)

            47 ->
                HyprMxBidSource(request, config)

            49 ->
                RtbSourceType49(request, config)

            52 ->
                RtbSourceType52(request, config)

            62 ->
                MaticooBidSource(request, config)

            70 ->
                PubMaticSource(request, config)

            73 ->
                RtbSourceType73(request, config)

            else -> {
                // An id with no branch logs an error on the adapter config and yields null, the
                // same result the caller gets when a signal unit was queued.
                config.debug("Not implemented Rtb Unit", Log.ERROR)
                null
            }
        }
    }

    /**
     * Returns a bid object for the source, or null when none of the three paths applies; each
     * successful path has the same side effects, so the adapter's regular load for this format is
     * turned off and the source's slot is emptied.
     */
    fun createBidRequest(
        sourceInfo: MediationSource,
        request: ContentRequest,
        network: MediationAdapterBase,
        removeIndex: Int
    ): BidAdBase? {
        // Check Server To Server bid
        if (applyRequestParameters(sourceInfo, request, "sbid")) {
            (network as? MediationRtbAdapter)?.setClientBidFlowDisabled(true)
            // Turns off the adapter's normal load for this format so the network is reached only
            // through the bid.
            network.getConfig().setFormatEnabled(format, false)
            bidRequests[removeIndex] = null
            return createSource(sourceInfo, request)
        }

        // Check Client To Server bid
        // Source 28 keeps its bid data under the unit key
        val networkDataKey =
            if (sourceInfo.id == 28) "unit" else "rtb"
        val config = network.getConfig()
        if (network is MediationRtbAdapter
            && !network.isClientBidFlowDisabled()
        ) {
            // client_bid_flow defaults to 0 when the config's initState is 4 and to 1 otherwise;
            // for example, a config with initState 4 and no explicit parameter skips this path.
            val bidFlow = config.getIntParameter(
                "client_bid_flow",
                if (config.initState == 4) 0 else 1
            )
            if (bidFlow == 1 && request.applyNetworkData(config, networkDataKey)) {
                config.setFormatEnabled(format, false)
                bidRequests[removeIndex] = null
                // Wraps the request in an AdBidRequest so the adapter itself runs the bid.
                return BidRequestSource(AdBidRequest(request))
            }
        }

        // Check bid by the request network data
        if (sourceInfo.id != 30 &&
            sourceInfo.id != 38 &&
            applyRequestParameters(sourceInfo, request, networkDataKey)
        ) {
            (network as? MediationRtbAdapter)?.setClientBidFlowDisabled(true)
            // Sources 30 and 38 never reach this branch, so they only get a bid source through the
            // sbid key in the first check.
            network.getConfig().setFormatEnabled(format, false)
            bidRequests[removeIndex] = null
            return createSource(sourceInfo, request)
        }
        // Reached when no path applied; bidRequests and the adapter config are left unchanged.
        return null
    }

    /**
     * Copies the source's network data under networkDataKey into the request, resolves the app id
     * and adds network-specific parameters; it returns false only when applyNetworkData fails.
     */
    fun applyRequestParameters(
        sourceInfo: MediationSource,
        request: ContentRequest,
        networkDataKey: String
    ): Boolean {
        if (!request.applyNetworkData(sourceInfo.content, networkDataKey)) return false

        val remoteData = remoteData
        val network = sourceInfo.getAdapter(true)
        val config = network.getConfig()
        // Runs before the per-id steps, so the app id is resolved on the config even for ids that
        // need no other changes.
        config.resolveAppId(remoteData, request.unit)

        when (sourceInfo.id) {
            // These ids return right after the app id is resolved.
            4, 11, 19, 30, 38, 47, 49, 52, 57, 62, 73, 78 ->
                // No changes required
                return true

            7 -> {
                val publisherId = config.getParameter("publisherid")?.toString()
                request.setParameter("publisherid", publisherId)
                // The signature falls back to an empty string, while a missing publisherid is
                // passed on as null.
                val signature = config.getParameter("signature")?.toString() ?: ""
                request.setParameter("signature", signature)
            }

            9 -> {
                val account = config.getParameter("accountid")?.toString()
                request.setParameter("accountid", account)
                request.setParameter("cas_mediation_ver", "16.0.0")
            }

            28 -> {
                // The native placement key wins and the plain placement is the fallback, so for a
                // field value f it tries f_native_placement and then f_placement.
                val placementKey = "${format.field}_native_placement"
                val placement = request.getStrParameter(placementKey)
                    ?: request.getStrParameter("${format.field}_placement")
                request.setParameter("placementid", placement)
            }

            70 -> {
                // The profile id is taken from the format-specific request value, then the generic
                // request value, then the adapter config, treating 0 as unset at each step; if all
                // three are 0 the request gets 0.
                var profileId = request.getIntParameter(format.field + "_profileid", 0)
                if (profileId == 0) profileId = request.getIntParameter("profileid", 0)
                if (profileId == 0) profileId = config.getIntParameter("profileid", 0)
                request.setParameter("profileid", profileId)
            }
            else -> {
                (request.unit)?.let {
                    // Any other id replaces the request parameters wholesale with the request
                    // unit, when one is set.
                    request.parameters = it
                }
            }
        }
        return true
    }
}
