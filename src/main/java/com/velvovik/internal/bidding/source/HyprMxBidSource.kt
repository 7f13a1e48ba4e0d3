/*
 * Builds a bid source's OpenRTB request by overriding the section writers of BaseBidRequest, each
 * of which appends fields to one shared JsonWriter. putImp writes its own imp from scratch. It
 * writes a fixed video object, the identifiers and floor, and then, by format, a banner, native
 * content or the full-screen banner from putImpFormats. The user and app sections first let the
 * base class write and then append an ext object, and each override closes every scope it opens.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat

/**
 * The endpoint is the init config's endpoint parameter when present, and the built-in auction URL
 * otherwise.
 */
internal class HyprMxBidSource(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(
    request,
    config.getParameter("endpoint")?.toString()
        ?: "https://cas-bid.hyprmx.com/openrtb/v1/is/auction",
    5
) {

    /**
     * super.putImp is not called, so the imp holds only what is written here, and the video object
     * is written for every format.
     */
    override fun putImp(imp: JsonWriter) {
        // Scope codes: 1/2 empty/non-empty array, 3/5 empty/non-empty object
        imp.name("video").open(3, "{")
            .name("mimes").open(1, "[")
            .value("video/mp4")
            .close(1, 2, "]")
        Services.contextService.getApplication().resources.displayMetrics.apply {
            // Pixels are divided by density and truncated: 1080 px at density 2.75 gives 392.7,
            // which is written as 392.
            imp.name("w").value((widthPixels / density).toInt())
                .name("h").value((heightPixels / density).toInt())
        }
        imp.name("linearity").value(2)
            .close(3, 5, "}")

        bidId?.let { id ->
            imp.name("id").value(id)
        }
        request.unitId?.let { id ->
            imp.name("tagid").value(id)
        }
        imp.name("bidfloor").value(getBidFloor())
            .name("bidfloorcur").value("USD")

        // Ad views get their banner object opened and closed here, while native content is written
        // straight into the imp by putNativeRequest.
        if (request.format.isAdView()) {
            imp.name("banner").open(3, "{")
            // This cast throws ClassCastException if an ad view request is not a
            // MediationBannerAdRequest.
            putBannerSize(request as MediationBannerAdRequest, imp)
            imp.close(3, 5, "}")
        } else if (request.format == AdFormat.NATIVE) {
            putNativeRequest(request as MediationNativeAdRequest, imp)
        } else {
            putImpFormats(imp)
        }
    }

    override fun putImpFormats(imp: JsonWriter) {
        // instl is 1 only for interstitial; every other format routed here, rewarded included,
        // gets 0.
        imp.name("instl").value(if (request.format == AdFormat.INTERSTITIAL) 1 else 0)

        // Banner
        imp.name("banner").open(3, "{")
        // Orientation is read once, so the banner size and its single format entry always agree.
        val landscape = isLandscape()
        imp.name("id").value("1")
        putScreenSize(landscape, imp)
        imp.name("btype").open(1, "[")
            .close(1, 2, "]")
        intArrayOf(1, 2, 5, 8, 9, 14, 17).let { list ->
            imp.name("battr").open(1, "[")
            for (battr in list) {
                imp.value(battr)
            }
            imp.close(1, 2, "]")
        }
        imp.name("pos").value(7)
        imp.name("format").open(1, "[")
        imp.open(3, "{")
        putScreenSize(landscape, imp)
        imp.close(3, 5, "}")
        imp.close(1, 2, "]")
        imp.close(3, 5, "}")
    }

    override fun putUserExt(user: JsonWriter) {
        super.putUserExt(user)

        user.name("ext").open(3, "{")
        val consentInfo = Services.privacy
        val consentStatus = consentInfo.getConsentStatus(MediationSource.networkOf(16))
        // The result is "1" unless the user opted out of sale in the US or the status is
        // explicitly false. A null for either counts as consent, so with no signals at all "1" is
        // sent.
        val consent =
            if (consentInfo.isOptOutSaleUS != true && consentStatus != false) "1" else "0"
        user.name("consent").value(consent)

        user.close(3, 5, "}")
    }

    override fun putAppPublisher(app: JsonWriter) {
        super.putAppPublisher(app)
        app.name("ext").open(3, "{")
        buyerToken?.let { token ->
            app.name("token").value(token)
        }
        app.name("sessionDepth").value(Services.impressionDepth)
        app.close(3, 5, "}")
    }

    /**
     * The base size is written twice, once on the banner itself and once inside the single format
     * entry, so both carry the same width and height.
     */
    override fun putBannerSize(request: MediationBannerAdRequest, banner: JsonWriter) {
        super.putBannerSize(request, banner)

        banner.name("id").value("1")
        banner.name("btype").open(1, "[")
            .close(1, 2, "]")
        banner.name("pos").value(1)
        banner.name("format").open(1, "[")
        banner.open(3, "{")
        super.putBannerSize(request, banner)
        banner.close(3, 5, "}")
        banner.close(1, 2, "]")
    }
}
