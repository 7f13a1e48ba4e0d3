/*
 * Runs one bid round against an HTTP endpoint. requestBid resets state and obtains signal data
 * from cache, from the adapter, or as an empty fallback. onSignalAdSuccess then moves to the IO
 * thread, where fetchBid posts the body from buildRequestBody. handleResponse parses the first
 * acceptable bid into bid and request.bidResponse, with a fixed expiry. The auction then calls
 * either loadAdContent, which fires the win and billing URLs and hands the markup to the given
 * content request, or noticeLoss, which fires the loss URL; both end in destroyAd, which clears
 * the round's state, and every failure goes through onAdLoadFailure.
 */
package com.velvovik.internal.bidding

import android.util.Log

import com.velvovik.internal.CASUtils
import com.velvovik.internal.bidding.source.RtbSourceType73
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.http.HttpHelper
import com.velvovik.internal.http.TrackingUrlCall
import com.velvovik.internal.http.HttpHelper.buildCall
import com.velvovik.internal.http.HttpHelper.postJson
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

import java.io.IOException
import java.net.NoRouteToHostException

import javax.net.ssl.SSLException

import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal abstract class BidRequestBase(
    request: ContentRequest,
    val endpoint: String
) : BidAdBase(request), MediationAdSignalCallback {

    /**
     * Winning bid set by handleResponse; null before a response passes parseBid and again after
     * destroyAd.
     */
    var bid: BidResponseData? = null
    /**
     * Compared with each bid's impid in parseBid when a seat holds more than one bid.
     */
    var auctionId = ""
    /**
     * Kept across rounds so it can be reused when cache_signals is 1; otherwise requestBid clears
     * it before asking the adapter.
     */
    var signalData = ""

    /**
     * Not expired only while markup is stored and expireTime is set and not yet passed; an unset
     * expireTime of 0 counts as expired here, while isAdCached treats 0 as still cached.
     */
    final override fun isExpired(): Boolean {
        if (request.bidResponse != null) {
            val expire = expireTime
            if (expire != 0L && expire >= System.currentTimeMillis()) {
                return false
            }
        }
        return true
    }

    /**
     * Stored markup with no request in flight counts as cached until expireTime passes. On expiry
     * it tells the listener, then sends a loss with reason 2, which clears the state when a bid is
     * held, so later calls return false.
     */
    final override fun isAdCached(): Boolean {
        if (request.bidResponse != null && !isRequestActive()) {
            val expire = expireTime
            if (expire == 0L || expire > System.currentTimeMillis()) {
                return true
            }
            try {
                listener?.onAdExpired(this)
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                debug("Expire ${Log.getStackTraceString(e)}", Log.ERROR)
            }
            noticeLoss(2, 0.0, 0)
        }
        return false
    }

    final override fun getRevenuePrecision(): Int = 1

    final override fun setRevenuePrecision(value: Int) {
    }

    override fun getCreativeId(): String? = bid?.run { bidObject.opt("crid")?.toString() }

    override fun setCreativeId(value: String?) {
    }

    fun getBidFloor(): Double {
        val adapter = request.adapter
        // The adapter config sets the floor in cents
        val bidFloor = adapter?.getConfig()?.getIntParameter("bid_floor", -1) ?: -1
        // Example: bid_floor 150 gives 1.5. Without it, a request floor of 2.345 is cut down to
        // 2.34, and a floor of 0.01 or less becomes 0.01, or 0.0 in test mode.
        return if (bidFloor >= 0) {
            bidFloor / 100.0
        } else {
            val cpm = request.floor
            if (cpm > 0.01) {
                Math.floor(cpm * 100.0) / 100.0
            } else if (Services.isTestMode()) 0.0 else 0.01
        }
    }

    open fun isClientBid(): Boolean {
        // Every subclass counts as a client bid except RtbSourceType73; fetchBid passes this flag
        // to postJson.
        return this !is RtbSourceType73
    }

    fun isBidTrackEnabled(): Boolean {
        // True only when the adapter config has bid_track above 0; a missing adapter or config
        // gives false.
        return request.adapter?.getConfig()?.getIntParameter("bid_track", 0) ?: 0 > 0
    }

    fun failWithReason(code: Int) {
        val message = when (code) {
            3 -> "Invalid Bid response"
            7 -> "Missing ad markup"
            9 -> "Missing bid price"
            10 -> "Missing minimum data, or invalid currency"
            else -> "Invalid bid with reason $code"
        }
        status = 2
        // The same code goes out as the loss reason with price 0, so the loss URL receives it in
        // its reason macro.
        noticeLoss(code, 0.0, 0)
        onAdLoadFailure(request, AdError(0, message))
    }

    fun parseNoBidError(json: JSONObject): AdError {
        // Maps the OpenRTB no-bid reason field nbr; a missing nbr reads as 0 and gives the plain
        // "No bid" message.
        val message = when (json.optInt("nbr")) {
            1 -> "Technical Error"
            2 -> "Invalid Request"
            3 -> "Known Web Spider"
            4 -> "Suspected Non-Human Traffic"
            5 -> "Cloud, Data center, or Proxy IP"
            6 -> "Unsupported Device"
            7 -> "Blocked Publisher or Site"
            8 -> "Unmatched User"
            9 -> "Daily Reader Cap Met"
            10 -> "Daily Domain Cap Met"
            else -> "No bid"
        }
        return AdError(message)
    }

    @Throws(JSONException::class)
    fun parseBid(json: JSONObject): BidResponseData? {
        // Walks seatbid in order and returns the first acceptable bid. An empty object, a missing
        // seatbid or no match gives null, which handleResponse reports through parseNoBidError.
        if (json.length() == 0) return null
        val seatBids = json.optJSONArray("seatbid") ?: return null
        val seatsCount = seatBids.length()
        for (g in 0 until seatsCount) {
            val sb = seatBids.getJSONObject(g)
            val bids = sb.optJSONArray("bid") ?: continue
            for (i in 0 until bids.length()) {
                val bid = bids.getJSONObject(i)
                if (bid.length() == 0) continue
                // A single bid is taken as is, otherwise the impid must match the auction id
                if (bids.length() == 1 || bid.optString("impid") == auctionId)
                    // When absent, currency falls back to USD, price to 0.0 and adm to an empty
                    // string.
                    return BidResponseData(
                        bid,
                        sb.optString("seat"),
                        json.optString("bidid"),
                        json.optString("cur", "USD"),
                        bid.optDouble("price", 0.0),
                        bid.optString("adm")
                    )
            }
        }
        return null
    }

    open fun extractAdMarkup(bid: BidResponseData, body: String): String? {
        // An empty adm gives null, which handleResponse fails with reason 7; subclasses may derive
        // markup from the full body instead.
        return bid.adm.takeIf { it.isNotEmpty() }
    }

    /**
     * Used both for the bid request and for every tracking call; the device user agent and country
     * headers are added only when known.
     */
    open fun createRequestBuilder(url: String): Request.Builder {
        val builder = Request.Builder()
            .url(url)
            .header("User-Agent", "CAS/4.5 (+https://adsdk.example/mediation)")

        val deviceUA = Services.publisherInfo.userAgent
        if (deviceUA != null) builder.addHeader("X-Device-User-Agent", deviceUA)

        val countryCode = Services.geoInfo.countryCode
        if (countryCode != null) builder.addHeader("X-Country-Code", countryCode)
        return builder
    }

    final override fun destroyAd() {
        // Clears everything tied to one round so isAdCached and isExpired report no ad;
        // loadAdContent and noticeLoss both end here.
        expireTime = 0
        auctionId = ""
        signalData = ""
        bid = null
        request.bidResponse = null
        request.floor = 0.0
        super.destroyAd()
    }

    @Throws(JSONException::class)
    abstract fun buildRequestBody(): String

    override fun requestBid(mainRequest: ContentRequest, auctionId: String, floor: Double) {
        // Round state is reset and status set to 10 before the endpoint check, so even a missing
        // endpoint fails from a clean state.
        expireTime = 0
        price = 0.0
        winSourceIndex = 0
        error = null
        bid = null
        status = 10
        if (endpoint.isEmpty()) {
            onAdLoadFailure(request, AdError(10, "Endpoint not set"))
            return
        }
        request.floor = floor
        this.auctionId = auctionId
        request.copyFrom(mainRequest)
        if (isBidTrackEnabled()) request.logRequestEvent(17, "cas", null)
        // With cache_signals set to 1 and signal data left from an earlier round, the adapter is
        // skipped and the fetch starts at once.
        if (signalData.isNotEmpty() && networkUnit.source.content
                .getIntParameter("cache_signals", 0) == 1
        ) {
            debug("Apply signal data from cache", Log.VERBOSE)
            onSignalAdSuccess(signalData)
            return
        }
        signalData = ""
        // Otherwise the adapter is initialised with this unit as signal callback, which later
        // leads to onSignalAdSuccess or onSignalAdFailure.
        request.setSignalCallback(this)
        request.initAdapter()
    }

    override fun onSignalAdFailure(error: AdError) {
        // Only error code 0 can fall back to empty signals. Adapters 19, 30, 38 and 52 default
        // empty_signals to 1 and all others to 0; the config parameter overrides either default.
        if (error.code == 0) {
            val content = networkUnit.source.content
            val adapterId = content.adapterId
            // Some networks apply empty signals by default
            val emptyByDefault =
                if (adapterId == 19 || adapterId == 30 || adapterId == 38 || adapterId == 52) 1 else 0
            if (content.getIntParameter("empty_signals", emptyByDefault) == 1) {
                debug("Apply empty signal data", Log.VERBOSE)
                onSignalAdSuccess("")
                return
            }
        }
        onAdLoadFailure(request, error)
    }

    override fun onSignalAdSuccess(signalData: String) {
        this.signalData = signalData
        request.timestamp = System.currentTimeMillis()

        // The fetch is queued on the IO handler because fetchBid executes the HTTP call
        // synchronously.
        CASHandler.postIO { fetchBid(this) }
    }

    fun handleError(error: Throwable) {
        // Checked in order: retryable errors become NO_CONNECTION. SSL and no-route errors report
        // only the class name, and other IO errors their text. Anything else, such as a body that
        // is not a JSON object, is wrapped as a parse error.
        val adError = when {
            HttpHelper.isRetryableError(error, 0) -> AdError.NO_CONNECTION
            error is SSLException || error is NoRouteToHostException -> AdError(0, error.javaClass.simpleName)
            error is IOException -> {
                if (Services.isDebugMode()) {
                    debug("(D) Network error ${Log.getStackTraceString(error)}", Log.DEBUG)
                }
                AdError(0, error.toString())
            }
            else -> BidParseException("Fetch bid failed", error)
        }
        onAdLoadFailure(request, adError)
    }

    /**
     * Runs on the IO thread from fetchBid; anything thrown inside, including the JSONObject cast,
     * ends in handleError.
     */
    open fun handleResponse(response: Response) {
        try {
            val responseData = HttpHelper.readResponseBody(response)

            val code = response.code()
            if (code == 204) {
                onAdLoadFailure(request, AdError.NO_FILL)
                return
            }
            if (code != 200) {
                // A 4xx status fails with code 10 and any other non-200 status with 0; 204 was
                // already treated as no fill.
                val errorCode = if (code >= 400 && code < 500) 10 else 0
                onAdLoadFailure(request, AdError(errorCode, "Invalid Bid request $code $responseData"))
                return
            }
            if (responseData.isNullOrEmpty()) {
                debug("Bid Response with empty json body", Log.VERBOSE)
                onAdLoadFailure(request, AdError.NO_FILL)
                return
            }
            CASUtils.logChunked(this, "Response", responseData)

            val value = JSONTokener(responseData).nextValue() as JSONObject
            val bid = parseBid(value)
            if (bid == null) {
                onAdLoadFailure(request, parseNoBidError(value))
                return
            }
            this.bid = bid

            // The bid price is written to the request floor before the price check. In test mode a
            // price below 0.001 is replaced by 1.0 rather than failing with reason 9.
            request.floor = bid.price
            if (costPerMille < 0.001) {
                if (Services.isTestMode()) {
                    request.floor = 1.0
                } else {
                    failWithReason(9)
                    return
                }
            }
            request.bidResponse = extractAdMarkup(bid, responseData)
            val markup = request.bidResponse
            if (markup.isNullOrEmpty()) {
                failWithReason(7)
                return
            }

            // Skip currency convert. Support only USD.
            if (bid.currency.isNotEmpty() && bid.currency != "USD") {
                failWithReason(10)
                return
            }

            // A successful bid stays valid for 300000 ms, five minutes from now.
            expireTime = System.currentTimeMillis() + 300000L

            onAdLoadSuccess(request, this)
        } catch (e: Throwable) {
            handleError(e)
        }
    }

    /**
     * Win notice: the clearing price rises to the given price when higher, together with the
     * winner's source id, and then fills the macros of the bid's URLs and markup.
     */
    override fun loadAdContent(request: MediationAdContentRequest, price: Double, winSourceId: Int) {
        request as ContentRequest
        request.getLoadCallback()

        if (this.price < price) {
            this.price = price
            winSourceIndex = winSourceId
        }

        status = 10

        // Workaround zero WinPrice. if it exist.
        if (this.price < 0.0001) {
            this.price = costPerMille * 0.8
        }

        if (isDebugLogEnabled(Log.DEBUG)) {
            val defaultBid = "$" + CASUtils.formatDecimal(costPerMille)
            val clearingPrice = "$" + CASUtils.formatDecimal(this.price)
            val winnerId = AdapterRegistry.getAdSource(winSourceIndex).name
            debug("Won notice $defaultBid, clearing price $clearingPrice " +
                        "from $winnerId", Log.DEBUG
            )
        }

        bid?.apply {
            // nurl fires at once, while the burl call is only stored on the content request under
            // cas_bid_bill, built with 2000 instead of 0.
            val url = replaceFieldMacros("nurl", this.price, this@BidRequestBase.price, "")
            if (url != null) {
                TrackingUrlCall(createRequestBuilder(url), this@BidRequestBase, 0).run()
            }
            replaceFieldMacros("burl", this.price, this@BidRequestBase.price, "")?.let {
                (this@BidRequestBase).debug("Create billing url: $it", Log.VERBOSE)
                request.setParameter("cas_bid_bill", TrackingUrlCall(createRequestBuilder(it), this@BidRequestBase, 2000))
            }
            request.setParameter("cas_bid_crid", this@BidRequestBase.creativeId)
            this@BidRequestBase.request.bidResponse?.let {
                // The markup handed to the content request has its macros filled with this bid's
                // cost and the clearing price.
                request.bidResponse = replaceMacros(it, costPerMille, this@BidRequestBase.price, "")
            }
            val exp = bidObject.optInt("exp", 0)
            // exp is passed on only when above 900.
            if (exp > 900) {
                request.setParameter("cas_exp_imp", exp)
            }
        } ?: debug("Load Ad content but Bid is null", Log.WARN)

        request.setParameter("cas_bid_auction_id", auctionId)

        if (isBidTrackEnabled()) this.request.logRequestEvent(19, "cas", null)

        // load_timeout is in seconds, default 50. Any pending job on the content request is
        // cancelled first, and a value of 0 or less posts no timeout job.
        val loadTimeout = networkUnit.source.content.getIntParameter("load_timeout", 50) * 1000
        request.cancelJob()
        if (loadTimeout > 0) CASHandler.post(loadTimeout, request)
        request.loadAdContent()
        // This unit's state is cleared once the content request takes over loading.
        destroyAd()
    }

    override fun noticeLoss(reason: Int, price: Double, winnerSourceId: Int) {
        // Does nothing without a bid or while a request is in flight. Otherwise the clearing price
        // takes the higher of the stored and given price, and lurl receives it for both price
        // macros plus the reason code.
        val bid = bid ?: return
        if (isRequestActive()) {
            debug("Operation Notice Loss not applied", Log.DEBUG)
            return
        }
        if (this.price < price) {
            this.price = price
            winSourceIndex = winnerSourceId
        }
        if (isDebugLogEnabled(Log.DEBUG)) {
            val winnerLabel = AdapterRegistry.getAdSource(winSourceIndex).name
            val priceLabel = "$" + CASUtils.formatDecimal(this.price)
            debug("Loss notice reason $reason, won $winnerLabel:$priceLabel", Log.DEBUG)
        }
        bid.replaceFieldMacros("lurl", this.price, this.price, reason.toString())?.let {
            TrackingUrlCall(createRequestBuilder(it), this, 0).run()
        }
        if (isBidTrackEnabled()) request.logRequestEvent(20, "cas", null)
        destroyAd()
    }

    final override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        // The request's own failure handling runs before the base notification.
        this.request.handleLoadFailure(error, this)
        super.onAdLoadFailure(request, error)
    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        this.request.cancelJob()
        if (isBidTrackEnabled()) this.request.logRequestEvent(18, "cas", null)
        super.onAdLoadSuccess(request, ad)
        // The ad reference is dropped after the success callback; isAdCached then relies on the
        // stored markup and expiry.
        this.ad = null
    }

    companion object {

        /**
         * Runs on the IO thread. Building, posting and reading happen in sequence, and any throw
         * among them lands in handleError.
         */
        fun fetchBid(bidRequest: BidRequestBase) {
            try {
                bidRequest.debug("Fetch bid", Log.DEBUG)
                val requestBody = bidRequest.buildRequestBody()
                val builder = bidRequest.createRequestBuilder(bidRequest.endpoint)
                builder.postJson(requestBody, bidRequest.isClientBid())

                val response = builder.buildCall(bidRequest).execute()
                bidRequest.handleResponse(response)
            } catch (e: Throwable) {
                bidRequest.handleError(e)
            }
        }
    }
}
