package com.velvovik.internal.bidding

import android.content.res.Configuration
import android.os.Build

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.source.InMobiBidSource
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

/**
 * Client-side bid request with an OpenRTB 2.x body (2.5 or 2.6 by [ortbMinor]). The body is
 * written through open hooks; each hook writes into the object that is open when it is called,
 * so a source adds its own fields after calling super.
 */
internal abstract class BaseBidRequest(
    request: ContentRequest,
    endpoint: String,
    private val ortbMinor: Int
) : BidRequestBase(request, endpoint) {

    /**
     * What the bid is requested for: the ad format and the global placement id, which is the
     * request's placement name.
     */
    class BidContext(val format: AdFormat, val gpid: String?)

    /**
     * A new BidContext is built on every read.
     */
    val bidContext: BidContext
        get() = BidContext(request.format, request.placement)

    /**
     * The imp id is the auction id, which parseBid matches against the bid's impid.
     */
    val bidId: String?
        get() = auctionId.ifEmpty { null }

    /**
     * The signal collected from the network SDK, or null when it is empty.
     */
    val buyerToken: String?
        get() = signalData.ifEmpty { null }

    /**
     * A source that does not require the token still requests a bid, with an empty signal, when
     * signal collection fails.
     */
    open val isTokenRequired: Boolean
        get() = true

    /**
     * The bid goes out with an empty signal, and buyerToken then reads null.
     */
    override fun onSignalAdFailure(error: AdError) {
        if (!isTokenRequired) {
            onSignalAdSuccess("")
            return
        }
        super.onSignalAdFailure(error)
    }

    final override fun buildRequestBody(): String {
        // The root object is opened before any hook runs, because names can only be written inside
        // an open object.
        val body = JsonWriter().open(3, "{")
        putSourceExt(body)
        // A hook that leaves a scope open yields unbalanced JSON or a nesting exception here.
        return body.close(3, 5, "}").buffer.toString()
    }

    /**
     * Writes the standard top-level fields; sources add their own objects after them.
     */
    open fun putSourceExt(body: JsonWriter) {
        // The request id is the auction id, the same value the imp id takes.
        body.name("id").value(auctionId)

        // In OpenRTB imp is an array. Exactly one imp object is written.
        body.name("imp").open(1, "[").open(3, "{")
        putImp(body)
        body.close(3, 5, "}").close(1, 2, "]")

        body.name("app").open(3, "{")
        putAppPublisher(body)
        body.close(3, 5, "}")

        body.name("device").open(3, "{")
        putDevice(body)
        body.close(3, 5, "}")

        body.name("user").open(3, "{")
        putUserExt(body)
        body.close(3, 5, "}")

        body.name("regs").open(3, "{")
        putRegs(body)
        body.close(3, 5, "}")

        // In OpenRTB test=1 marks the auction as test mode, which is not billable.
        if (Services.isTestMode()) {
            body.name("test").value(1)
        }
    }

    /**
     * Writes the fields of the single imp object: ids and floor, then the banner, native or
     * fullscreen part by format, then the source's extras.
     */
    open fun putImp(imp: JsonWriter) {
        // No imp id is written when the auction id is empty.
        bidId?.let { id ->
            imp.name("id").value(id)
        }
        if (request.unitId.isNotEmpty()) {
            imp.name("tagid").value(request.unitId)
        }
        imp.name("bidfloor").value(getBidFloor())
            .name("bidfloorcur").value("USD")

        if (request.format.isAdView()) {
            imp.name("banner").open(3, "{")
            // This cast throws if a request of an AdView format is not a MediationBannerAdRequest.
            putBannerSize(request as MediationBannerAdRequest, imp)
            imp.close(3, 5, "}")
        } else if (request.format == AdFormat.NATIVE) {
            putNativeRequest(request as MediationNativeAdRequest, imp)
        } else {
            putImpFormats(imp)
        }
        putImpExtras(imp)
    }

    /**
     * Empty hook for source fields. It runs last inside the imp object.
     */
    open fun putImpExtras(imp: JsonWriter) {
    }

    /**
     * Fullscreen formats: an interstitial imp offering both a banner and a video of the screen
     * size.
     */
    open fun putImpFormats(imp: JsonWriter) {
        imp.name("instl").value(1)
        val landscape = isLandscape()
        imp.name("banner").open(3, "{")
        putScreenSize(landscape, imp)
        imp.close(3, 5, "}")

        imp.name("video").open(3, "{")
        // Only MP4 is offered in the video mimes list.
        imp.name("mimes").open(1, "[")
            .value("video/mp4")
            .close(1, 2, "]")
        putScreenSize(landscape, imp)
        imp.close(3, 5, "}")
    }

    /**
     * Uses the ad size set on the banner request, in the request's own units.
     */
    open fun putBannerSize(request: MediationBannerAdRequest, banner: JsonWriter) {
        banner.name("w").value(request.adSize.width)
        banner.name("h").value(request.adSize.height)
    }

    /**
     * The native request is sent as a JSON string value, as OpenRTB Native 1.2 asks: the same
     * request InMobi sends.
     */
    open fun putNativeRequest(request: MediationNativeAdRequest, imp: JsonWriter) {
        imp.name("native").open(3, "{")
        imp.name("request").value(InMobiBidSource.NATIVE_REQUEST)
        imp.name("ver").value("1.2")
        imp.close(3, 5, "}")
    }

    open fun putAppPublisher(app: JsonWriter) {
        app.name("bundle").value(Services.contextService.getApplication().packageName)
        Services.publisherInfo.appVersion?.let { version ->
            app.name("ver").value(version)
        }
    }

    open fun putUserExt(user: JsonWriter) {
        CAS.targetingOptions.userID?.let { user.name("id").value(it) }
        val keywords = CAS.targetingOptions.keywords
        if (!keywords.isNullOrEmpty()) {
            // Keywords are sent as one comma-separated string, so [a, b] gives "a,b".
            user.name("keywords").value(keywords.joinToString(","))
        }
    }

    /**
     * Called inside regs.ext.
     */
    open fun putRegsExt(regsExt: JsonWriter) {
    }

    /**
     * True when the screen is in landscape. It is read once per imp, so every size entry that
     * [putScreenSize] writes for that imp has the same orientation.
     */
    fun isLandscape(): Boolean {
        return Services.contextService.getApplication().resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Writes the fullscreen size entries w and h in dp, with the long side as the width in
     * landscape.
     */
    fun putScreenSize(landscape: Boolean, w: JsonWriter) {
        val metrics = Services.contextService.getApplication().resources.displayMetrics
        // Pixels divided by density give dp, truncated: 1080 px at density 2.625 gives 411 dp.
        val longSide = (max(metrics.widthPixels, metrics.heightPixels) / metrics.density).toInt()
        val shortSide = (min(metrics.widthPixels, metrics.heightPixels) / metrics.density).toInt()
        w.name("w").value(if (landscape) longSide else shortSide)
        w.name("h").value(if (landscape) shortSide else longSide)
    }

    private fun putDevice(device: JsonWriter) {
        Services.publisherInfo.userAgent?.let { ua ->
            device.name("ua").value(ua)
        }
        val targeting = Services.targeting
        targeting.advertId?.let { ifa ->
            device.name("ifa").value(ifa)
        }
        // Only tracking status 1 allows ad tracking
        device.name("lmt").value(if (targeting.advertIdTracking == 1) 0 else 1)
        device.name("make").value(Build.MANUFACTURER)
        device.name("model").value(Build.MODEL)
        device.name("os").value("android")
        device.name("osv").value(Build.VERSION.RELEASE)
        val metrics = Services.contextService.getApplication().resources.displayMetrics
        // The device w and h are raw pixels, unlike the dp sizes in the imp.
        device.name("w").value(metrics.widthPixels)
        device.name("h").value(metrics.heightPixels)
        device.name("pxratio").value(metrics.density)
        // Two-letter ISO 639 language of the default locale, such as "en".
        device.name("language").value(Locale.getDefault().language)
        CAS.targetingOptions.location?.let { location ->
            // Type 1: GPS or location services
            device.name("geo").open(3, "{")
            // geo is nested in device, so these names go into geo until it is closed.
            device.name("lat").value(location.latitude)
            device.name("lon").value(location.longitude)
            device.name("type").value(1)
            device.close(3, 5, "}")
        }
    }

    /**
     * OpenRTB 2.6 moved gdpr and us_privacy from regs.ext into regs.
     */
    private fun putRegs(regs: JsonWriter) {
        val privacy = Services.privacy
        // Compared with true because a null, unknown, COPPA status writes no coppa field.
        if (privacy.isAppliesCOPPA == true) {
            regs.name("coppa").value(1)
        }
        // gdpr is always written, as 0 when GDPR does not apply.
        val gdpr = if (privacy.isAppliesGDPR) 1 else 0
        val usPrivacy = privacy.getUSPrivacyString()
        if (ortbMinor >= 6) {
            regs.name("gdpr").value(gdpr)
            usPrivacy?.let { regs.name("us_privacy").value(it) }
        }
        regs.name("ext").open(3, "{")
        // For 2.5 the same fields go here instead, so each request carries them in one place only.
        if (ortbMinor < 6) {
            regs.name("gdpr").value(gdpr)
            usPrivacy?.let { regs.name("us_privacy").value(it) }
        }
        // Sources add their regs.ext fields after gdpr and us_privacy.
        putRegsExt(regs)
        regs.close(3, 5, "}")
    }
}
