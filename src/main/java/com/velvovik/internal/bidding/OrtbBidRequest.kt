/*
 * Gathers a bidding signal from each BidSignalUnit in turn, then lets the base class send a single
 * exchange request carrying all of them and maps the response to the winning source. `requestBid`
 * resets the bid state, points the shared request at the core network, sets `unitIndex` to 0 and
 * starts the chain. Each signal callback stores its result and moves to the next unit, and
 * reaching the end hands control to the base `onSignalAdSuccess`. The `put*` overrides fill
 * request fields, and `extractAdMarkup` copies the winning unit's identity into the shared request
 * and records the next price for BidFlow.
 */
package com.velvovik.internal.bidding

import android.os.SystemClock
import android.util.Log

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

import org.json.JSONObject

internal class OrtbBidRequest(
    val units: Array<BidSignalUnit>,
    request: AdFormatRequest,
    endpoint: String
): BaseBidRequest(request, endpoint, 6) {

    /**
     * Starting at `units.size` means a stray signal before `requestBid` raises the index to size +
     * 1 and only logs a warning.
     */
    var unitIndex = units.size

    override val logTag: String
        get() = (getResponseHandler()?.logTag ?: "Unlinked") + " > ORTB"

    override fun getFloorPenaltySec(): Int = 0

    override fun loadAdContent(request: MediationAdContentRequest, price: Double, flags: Int) {
        request as ContentRequest
        // Copies the winning bid's `w` and `h` into the content request (0 when absent, via
        // optInt) before the base class loads the content.
        bid?.apply {
            request.setParameter("cas_exchange_w", bidObject.optInt("w"))
            request.setParameter("cas_exchange_h", bidObject.optInt("h"))
        }
        super.loadAdContent(request, price, flags)
    }

    override fun onSignalAdFailure(error: AdError) {
        // A failed signal counts as an empty one, so the chain still advances to the next unit.
        onSignalAdSuccess("")
    }

    /**
     * With two units, the first success fills units[0] and moves to 1, which requests unit 1; the
     * next fills units[1] and reaches 2, which calls the base class with an empty string.
     */
    override fun onSignalAdSuccess(signalData: String) {
        val index = unitIndex
        if (index < units.size) {
            units[index].apply {
                signal = signalData
                request.apply {
                    // Only a source with id 62 also gets the request's timestamp as
                    // `signal_timestamp`.
                    if (unit?.source?.id == 62) {
                        setParameter("signal_timestamp", timestamp)
                    }
                }
            }
        }
        when (++unitIndex) {
            units.size -> super.onSignalAdSuccess("")
            in 0 until units.size -> requestNextSignal()
            else -> debug("Signal collected after request started", Log.WARN)
        }
    }

    private fun requestNextSignal() {
        if (unitIndex >= units.size) {
            onSignalAdSuccess("")
            return
        }
        units[unitIndex].let { signalUnit ->
            signalUnit.request.apply {
                val unitInfo = unit
                // A unit without parameters is skipped with an empty signal instead of stopping
                // the chain.
                if (unitInfo == null) {
                    signalUnit.debug("Unit params should not be null", Log.ERROR)
                    onSignalAdSuccess("")
                    return
                }
                if (signalUnit.signal.isNotEmpty() && unitInfo.source.content
                        .getIntParameter("cache_signals", 0) == 1) {
                    signalUnit.debug("Apply signal data from cache", Log.VERBOSE)
                    onSignalAdSuccess(signalUnit.signal)
                    return
                }
                // The result comes back through `onSignalAdSuccess` or `onSignalAdFailure`,
                // because this object is set as the signal callback.
                copyFrom(this@OrtbBidRequest.request)
                setSignalCallback(this@OrtbBidRequest)
                initAdapter()
            }
        }
    }

    override fun putImp(imp: JsonWriter) {
        // `instl` is 1 only for interstitials; the video object holds the screen size for the
        // current orientation.
        val isInterstitial = request.format === AdFormat.INTERSTITIAL
        imp.name("instl")
        imp.value(if (isInterstitial) 1 else 0)

        imp.name("video")
        imp.open(3, "{")
        putScreenSize(isLandscape(), imp)
        imp.close(3, 5, "}")
    }

    override fun putSourceExt(body: JsonWriter) {
        super.putSourceExt(body)

        body.name("cas")
        body.open(3, "{")
        body.name("sdkcode")
        body.value(409013)
        body.name("sdkver")
        body.value("4.9.0-alpha3")
        val format = request.format.value
        body.name("format")
        body.value(format)
        val packageName = Services.contextService.application.applicationContext.packageName
        if (packageName != null) {
            body.name("package")
            body.value(packageName)
        }
        val impDepth = Services.impressionDepth
        body.name("impdepth")
        body.value(impDepth)


        val session = Services.sessionInfo
        // Session duration is in seconds: 30000 ms accumulated plus a running start 12000 ms ago
        // gives 42, and with no session it is 0.
        var duration = 0L
        if (session != null) {
            duration = session.accumulatedTime.toLong()
            if (session.startTime != 0L) {
                duration += SystemClock.elapsedRealtime() - session.startTime
            }
            duration /= 1000
        }
        body.name("sessiondur")
        body.value(duration)

        body.name("sources")
        body.open(1, "[")

        // One `sources` entry per unit; units without parameters are left out of the array.
        for (unit in units) {
            val unitInfo = unit.request.unit
            if (unitInfo == null) {
                unit.debug("Source must have Unit parameters", Log.ERROR)
                continue
            }
            val source = unitInfo.source
            val adapter = source.getAdapter(true)
            body.open(3, "{")
            body.name("id")
            body.value(source.id)
            try {
                adapter.getSDKVersion()?.let {
                    body.name("sdkver")
                    body.value(it)
                }
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                unit.request.debug("SDK version " + Log.getStackTraceString(e), Log.ERROR)
            }
            unit.signal?.let {
                body.name("token")
                body.value(it)
            }
            unit.request.unitId?.let {
                body.name("tagid")
                body.value(it)
            }
            if (unit.request.format === AdFormat.NATIVE) {
                body.name("asnative")
                body.value(1)
            }
            val appId = adapter.config.appID
            if (appId.isNotEmpty()) {
                body.name("appid")
                body.value(appId)
            }
            // The params map is read under the request's lock, so writers holding the same lock
            // cannot change it while it is iterated.
            synchronized(unit.request.lock) {
                unit.request.params?.let { params ->
                    body.name("ext")
                    body.open(3, "{")
                    for ((key, value) in params) {
                        body.name(key).value(value)
                    }
                    body.close(3, 5, "}")
                }
            }
            body.close(3, 5, "}")
        }

        body.close(1, 2, "]")
        body.close(3, 5, "}")
    }

    override fun putUserExt(user: JsonWriter) {
        super.putUserExt(user)

        val consent = Services.privacy
        val consentData = Services.consentPrefs.tcString
        if (consentData != null) {
            user.name("consent")
            user.value(consentData)
        }

        if (consent.isAppliesGDPR) {
            user.name("ext")
            user.open(3, "{")
            // `ext.consent` is "1" only when the status for index 0 is exactly true; false or null
            // give "0".
            val consentState = if (consent.getConsentStatus(0) == true)
                "1" else "0"

            user.name("consent")
            user.value(consentState)
            user.close(3, 5, "}")
        }
    }

    override fun putAppPublisher(app: JsonWriter) {
        super.putAppPublisher(app)

        app.name("publisher")
        // The publisher object is always written, even when both id and name are null.
        app.open(3, "{")

        val publisher = Services.publisherInfo

        val id = publisher.publisherId
        if (id != null) {
            app.name("id")
            app.value(id)
        }

        val name = publisher.publisherName
        if (name != null) {
            app.name("name")
            app.value(name)
        }

        app.close(3, 5, "}")
    }

    override fun putBannerSize(request: MediationBannerAdRequest, banner: JsonWriter) {
        val width = request.adSize.width
        banner.name("w")
        banner.value(width)

        val height = request.adSize.height
        banner.name("h")
        banner.value(height)
    }

    override fun putNativeRequest(request: MediationNativeAdRequest, imp: JsonWriter) {
        imp.name("native")
        imp.open(3, "{")
        imp.name("assettype")
        imp.value(0)
        imp.close(3, 5, "}")
    }

    override fun extractAdMarkup(bid: BidResponseData, body: String): String? {
        // Parse source ID before request properties override
        // by source bid properties

        val ext = bid.bidObject.optJSONObject("ext") ?: JSONObject()

        // A missing `cas_sid` yields -1, and a missing `cas_tagid` yields an empty string, which
        // matches any tag.
        val responseSourceId = ext.optInt("cas_sid", -1)
        val responseTagId = ext.optString("cas_tagid")

        // The first unit whose source id matches, and whose tag id matches when one is given,
        // wins; no match throws, failing the response.
        val won = units.find { item ->
            (item.request.unit?.source?.id == responseSourceId)
                    && (responseTagId.isEmpty() || item.request.unitId == responseTagId)
        } ?: throw Exception("Invalid response: Won Source not found for ID $responseSourceId")

        won.request.let {
            request.apply {
                format = it.format
                unit = it.unit
                adapter = it.adapter
                unitId = it.unitId
            }
        }

        val nextNetworkId = ext.optInt("cas_next_sid", 0)
        // `winSourceIndex` and `price` (0.0 when absent) are the values BidFlow.replaceSource
        // raises rivals against when this request wins.
        winSourceIndex = AdapterRegistry.getAdSource(nextNetworkId).id
        price = ext.optDouble("cas_next_price", 0.0)

        return super.extractAdMarkup(bid, body)
    }

    override fun requestBid(mainRequest: ContentRequest, auctionId: String, floor: Double) {
        val unitCount = units.size
        expireTime = 0L
        winSourceIndex = 0
        price = 0.0
        error = null
        bid = null
        // Status 10 makes BidFlow.canStart return false until this request moves on.
        status = 10
        request.floor = floor
        this.auctionId = auctionId
        unitIndex = 0

        request.apply {
            format = mainRequest.format
            // The shared request is addressed to the core network, with the format label as its
            // unit id, until `extractAdMarkup` replaces it with the winner's.
            unit = MainSettings.coreNetwork
            adapter = null
            unitId = format.label
            copyFrom(mainRequest)
        }
        debug("Begin request", Log.VERBOSE)

        requestNextSignal()
    }
}
