/*
 * Requests a bid with a flat JSON body of placement, device, network, geo and consent fields, sent
 * to an endpoint chosen while the object is built. The JSON reply becomes a load success or
 * failure. onSignalAdSuccess copies the request timestamp into a field that buildRequestBody
 * sends, so a body built before the signal arrives carries timestamp 0. handleResponse reads the
 * numeric code in the reply. Code 1 yields a bid that fills request.floor, request.bidResponse and
 * expireTime. Other codes and parse errors are reported through onAdLoadFailure.
 */
package com.velvovik.internal.bidding.source

import android.os.Build
import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BidRequestBase
import com.velvovik.internal.bidding.BidResponseData
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.http.HttpHelper
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

import java.util.Locale
import java.util.TimeZone

import okhttp3.Response

import org.json.JSONObject
import org.json.JSONTokener

internal class MaticooBidSource(
    request: ContentRequest,
    config: AdInitRequest
) : BidRequestBase(request, resolveEndpoint(config)) {

    /**
     * Stays 0 until onSignalAdSuccess runs. buildRequestBody copies it into a local of the same
     * name.
     */
    @JvmField
    var timestamp = 0L

    override fun onSignalAdSuccess(signalData: String) {
        // Save the request timestamp before passing the signal on
        timestamp = request.timestamp

        super.onSignalAdSuccess(signalData)
    }

    override fun buildRequestBody(): String {
        // open/close scopes: 3 and 5 for an object
        val body = JsonWriter().open(3, "{")
        val displayMetrics = Services.contextService.application.applicationContext
            .resources.displayMetrics
        val info = Services.publisherInfo
        // An absent device id becomes an empty string, so device_id and did are always present.
        val deviceId = info.deviceId ?: ""
        body.name("adx_id").value("cas.ai")
        // placement_id is numeric, so unitId must hold a decimal integer. Otherwise toInt throws,
        // and nothing in this method catches it.
        val unitId = request.unitId.toInt()
        body.name("placement_id").value(unitId)
        val bidFloor = getBidFloor()
        body.name("bid_floor").value(bidFloor)
        val sdkToken = signalData
        if (sdkToken != null) body.name("sdk_token").value(sdkToken)
        val timestamp = timestamp
        body.name("timestamp").value(timestamp)
        body.name("device_id").value(deviceId)
        // uid falls back from appsId to fallbackUid to the default uid. It is left out only when
        // all three are null.
        val uid = info.appsId ?: info.fallbackUid ?: Services.defaultUid
        if (uid != null) body.name("uid").value(uid)
        val deviceType = info.deviceType
        body.name("device_type").value(deviceType)
        val lang = Locale.getDefault().language
        if (lang != null) body.name("language").value(lang)
        val bundleId = request.casId
        if (bundleId != null) body.name("bundle").value(bundleId)
        val make = Build.MANUFACTURER
        if (make != null) body.name("make").value(make)
        val model = Build.MODEL
        if (model != null) body.name("model").value(model)
        val osv = Build.VERSION.RELEASE
        if (osv != null) body.name("osv").value(osv)
        body.name("width").value(displayMetrics.widthPixels)
        body.name("height").value(displayMetrics.heightPixels)
        val conType = Services.connectionMonitor.getConnectionType()
        body.name("contype").value(conType)
        // A carrier reported as "--" is sent as an empty string; any other non-null value is sent
        // as it is.
        val carrier = if (info.carrier == "--") "" else info.carrier
        if (carrier != null) body.name("carrier").value(carrier)
        // IPv4 is preferred; IPv6 is sent only when there is no IPv4 address.
        val ip = info.ipv4 ?: info.ipv6
        if (ip != null) body.name("ip").value(ip)
        val geo = Services.geoInfo
        val countryCode = geo.countryCode
        if (countryCode != null) body.name("country").value(countryCode)
        val city = geo.city
        if (city != null) body.name("city").value(city)
        val ua = info.userAgent
        if (ua != null) body.name("ua").value(ua)
        val os = "android"
        body.name("os").value(os)

        // set location from publisher
        val location = CAS.targetingOptions.location
        if (location != null) {
            body.name("lat").value(location.latitude)
            body.name("lon").value(location.longitude)
        }

        // set iabtcf
        val gdpr = JsonWriter().open(3, "{")
        val appliesGDPR = if (Services.privacy.isAppliesGDPR) 1 else 0
        gdpr.name("gdprApplies").value(appliesGDPR)
        val prefs = Services.consentPrefs
        val cmpSdkId = prefs.cmpSdkId
        if (cmpSdkId != 0) {
            gdpr.name("cmpSdkID").value(cmpSdkId)
        }
        val cmpSdkVersion = prefs.cmpSdkVersion
        if (cmpSdkVersion != 0) {
            gdpr.name("cmpSdkVersion").value(cmpSdkVersion)
        }
        val policyVersion = prefs.policyVersion
        if (policyVersion != 0) {
            gdpr.name("policyVersion").value(policyVersion)
        }
        val gdprTcString = prefs.tcString
        if (gdprTcString != null) gdpr.name("tcString").value(gdprTcString)
        val purposeConsents = prefs.purposeConsents
        if (purposeConsents != null) gdpr.name("purposeConsents").value(purposeConsents)
        val legitimateInterests = prefs.purposeLegitInterests
        if (legitimateInterests != null) gdpr.name("purposeLegitimateInterests").value(legitimateInterests)
        val iabtcf = gdpr.close(3, 5, "}").buffer.toString()
        body.name("iabtcf").value(iabtcf)
        body.name("did").value(deviceId)
        val brand = Build.BRAND
        if (brand != null) body.name("brand").value(brand)
        val build = Build.DISPLAY
        if (build != null) body.name("build").value(build)
        val appVersion = info.appVersion
        if (appVersion != null) body.name("appv").value(appVersion)

        // advanced params
        val firstInstall = Services.firstInstallTime
        body.name("fit").value(firstInstall)
        TimeZone.getDefault().id?.let { body.name("tz").value(it) }

        // hwv is the manufacturer with its first letter title-cased, then a space and the model.
        // For example, "acme" with model "X1" gives "Acme X1", and an empty manufacturer gives "
        // X1".
        var hwv = Build.MANUFACTURER
        if (hwv.length > 0) {
            val firstChar = hwv[0]
            if (firstChar.isLowerCase()) hwv = firstChar.titlecase() + hwv.substring(1)
        }
        hwv += " $model"
        body.name("hwv").value(hwv)

        // sdkv and appsid
        val sdkVersion = request.adapter?.getSDKVersion()
        if (sdkVersion != null) body.name("sdkv").value(sdkVersion)
        val appsId = info.appsId
        if (appsId != null) body.name("appsid").value(appsId)

        return body.close(3, 5, "}").buffer.toString()
    }

    override fun handleResponse(response: Response) {
        // Only HTTP 200 is parsed here; any other status goes to the base handler.
        if (response.code() != 200) {
            super.handleResponse(response)
            return
        }
        try {
            val body = HttpHelper.readResponseBody(response)
            // A null or empty body counts as no fill rather than a parse error.
            if (body == null || body.isEmpty()) {
                debug("Bid Response with empty json body", Log.VERBOSE)
                onAdLoadFailure(request, AdError.NO_FILL)
                return
            }

            CASUtils.logChunked(this, "Response", body)

            // The cast throws if the reply is not a JSON object, and the catch below reports that
            // as a BidParseException.
            val responseObject = JSONTokener(body).nextValue() as JSONObject
            // A missing code reads as 0, which leads to the generic failure branch with msg.
            val code = responseObject.optInt("code", 0)
            if (code == 1) {
                // Parse Maticoo bid_result response
                val bid = responseObject.getJSONObject("bid_result")
                val price = bid.optDouble("ecpm", 0.0)
                val requestID = bid.optString("request_id")
                // bid is stored before the checks, so it stays set even when the price or request
                // id is rejected. For example, an ecpm of 0.0005 is below 0.001 and fails with
                // reason 9.
                this.bid = BidResponseData(bid, "", "", "USD", price, requestID)
                if (price < 0.001) {
                    failWithReason(9) // Zero bid price
                    return
                }
                if (requestID.isEmpty()) {
                    failWithReason(7) // Missing required bidResponse
                    return
                }
                // A valid bid sets the request floor to its price and the bid response to
                // request_id. It then expires 300000 ms, five minutes, from now.
                request.floor = price
                request.bidResponse = requestID
                expireTime = System.currentTimeMillis() + 300000L
                onAdLoadSuccess(request, this)
                return
            }
            // Codes 1002 to 1005 become failures with code 10 and the reply's msg, and 1006 is no
            // fill. Every other code keeps only msg.
            when(code){
                1002, 1003, 1004, 1005 -> {
                    onAdLoadFailure(request, AdError(10, responseObject.opt("msg")?.toString()))
                }
                1006 -> { // No ADs Available
                    onAdLoadFailure(request, AdError.NO_FILL)
                }
                else -> onAdLoadFailure(request, AdError(responseObject.opt("msg")?.toString()))
            }
        } catch (t: Throwable) {
            // Throwable is caught, so JSON errors, a missing bid_result and a failed cast all end
            // in onAdLoadFailure.
            val error = BidParseException("Parse bid response failed", t)
            onAdLoadFailure(request, error)
        }
    }

    companion object {

        /**
         * A configured endpoint always wins. Otherwise GDPR subjects get the -fra host and the
         * listed American countries get the -usa host. Every other country, or a null country
         * code, gets the default host.
         */
        private fun resolveEndpoint(config: AdInitRequest): String {
            val endpoint = config.getParameter("endpoint")?.toString()
            if (endpoint != null) {
                return endpoint
            }

            // Use different endpoints depending on the subject to GDPR
            if (Services.privacy.isAppliesGDPR) {
                return "https://sdk-api-fra.maticooads.com/bidding"
            }

            // Use the USA endpoint for countries of the Americas
            return when(Services.geoInfo.countryCode){
                "AR", "BR", "CA", "CL", "CO", "MX", "PE", "US" ->
                    "https://sdk-api-usa.maticooads.com/bidding"
                else -> "https://sdk-api.maticooads.com/bidding"
            }
        }
    }
}
