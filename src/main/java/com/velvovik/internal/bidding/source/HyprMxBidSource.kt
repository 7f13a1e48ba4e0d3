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

internal class HyprMxBidSource(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(
    request,
    config.getParameter("endpoint")?.toString()
        ?: "https://cas-bid.hyprmx.com/openrtb/v1/is/auction",
    5
) {

    override fun writeImp(imp: JsonWriter) {
        // Scope codes: 1/2 empty/non-empty array, 3/5 empty/non-empty object
        imp.write("video").open(3, "{")
            .write("mimes").open(1, "[")
            .value("video/mp4")
            .close(1, 2, "]")
        Services.contextService.getApplication().resources.displayMetrics.apply {
            // Sizes are sent in density-independent pixels and truncated, e.g. 1080 px at density
            // 2.75 gives 392.
            imp.write("w").value((widthPixels / density).toInt())
                .write("h").value((heightPixels / density).toInt())
        }
        imp.write("linearity").value(2)
            .close(3, 5, "}")

        // Both ids are optional and the keys are left out entirely when null, never written as
        // null.
        bidId?.let { id ->
            imp.write("id").value(id)
        }
        request.unitId?.let { id ->
            imp.write("tagid").value(id)
        }
        imp.write("bidfloor").value(bidFloor)
            .write("bidfloorcur").value("USD")

        // Ad views get their banner object opened and closed here, while native content is written
        // straight into the imp by writeNative.
        if (request.format.isAdView()) {
            imp.write("banner").open(3, "{")
            writeBanner(request as MediationBannerAdRequest, imp)
            imp.close(3, 5, "}")
        } else if (request.format == AdFormat.NATIVE) {
            writeNative(request as MediationNativeAdRequest, imp)
        } else {
            // Fullscreen impressions carry a banner object in addition to the video object above.
            writeFullscreenImp(imp)
        }
    }

    override fun writeFullscreenImp(imp: JsonWriter) {
        // Only interstitial sends 1; every other fullscreen format, including rewarded, sends 0.
        imp.write("instl").value(if (request.format == AdFormat.INTERSTITIAL) 1 else 0)

        // Banner
        imp.write("banner").open(3, "{")
        // The flag is read once so the banner and its single format entry always carry the same
        // value.
        val flag = isFlagSet()
        imp.write("id").value("1")
        writeFlag(flag, imp)
        imp.write("btype").open(1, "[")
            .close(1, 2, "]")
        intArrayOf(1, 2, 5, 8, 9, 14, 17).let { list ->
            imp.write("battr").open(1, "[")
            for (battr in list) {
                imp.value(battr)
            }
            imp.close(1, 2, "]")
        }
        imp.write("pos").value(7)
        imp.write("format").open(1, "[")
        imp.open(3, "{")
        writeFlag(flag, imp)
        imp.close(3, 5, "}")
        imp.close(1, 2, "]")
        imp.close(3, 5, "}")
    }

    override fun writeUser(user: JsonWriter) {
        // Base user fields come first; ext is always written, even if it ends up holding only
        // consent.
        super.writeUser(user)

        user.write("ext").open(3, "{")
        val consentInfo = Services.consentInfo
        val consentStatus = consentInfo.getConsentStatus(MediationSource.networkOf(16))
        // Consent is "1" unless US sale opt-out is explicitly true or the network status is
        // explicitly false, so an unknown (null) status counts as consent.
        val consent =
            if (consentInfo.isOptOutSaleUS() != true && consentStatus != false) "1" else "0"
        user.write("consent").value(consent)

        user.close(3, 5, "}")
    }

    override fun writeApp(app: JsonWriter) {
        super.writeApp(app)
        app.write("ext").open(3, "{")
        // The ext object is always emitted; the token key is dropped when there is no buyer token.
        buyerToken?.let { token ->
            app.write("token").value(token)
        }
        app.write("sessionDepth").value(Services.sessionDepth)
        app.close(3, 5, "}")
    }

    override fun writeBanner(request: MediationBannerAdRequest, banner: JsonWriter) {
        super.writeBanner(request, banner)

        banner.write("id").value("1")
        banner.write("btype").open(1, "[")
            .close(1, 2, "]")
        banner.write("pos").value(1)
        banner.write("format").open(1, "[")
        banner.open(3, "{")
        // The base banner fields are written a second time inside the single format entry, so the
        // banner and its format list describe the same size.
        super.writeBanner(request, banner)
        banner.close(3, 5, "}")
        banner.close(1, 2, "]")
    }
}
