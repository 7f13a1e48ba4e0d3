/*
 * Builds the bid request for a third endpoint through the BaseBidRequest hooks. This source
 * declares that no token is required. The signalData value is sent inside
 * user.data[0].segment[0].signal, and the ad markup is later read from the bid's ext.signaldata
 * instead of the response body. Consent goes into regs.ext, and no native object is written.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.bidding.BidResponseData
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat

internal class YandexSource(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(
    request, config.getParameter("endpoint")?.toString()
        ?: "https://mobile.yandexadexchange.net/openbidding?ssp-id=306536165",
    5
) {
    override val isTokenRequired: Boolean
        get() = false

    override fun putImpExtras(imp: JsonWriter) {
        super.putImpExtras(imp)
        imp.name("ext").open(3, "{")
        // Ad view formats always map to "banner". Otherwise format.value picks the type, so a
        // value of 2 gives "rewarded", and any value outside 1 to 4 sends an empty string.
        val adType = if (bidContext.format.isAdView()) "banner"
        else when (bidContext.format.value) {
            1 -> "interstitial"
            2 -> "rewarded"
            3 -> "appopenad"
            4 -> "native"
            else -> ""
        }
        imp.name("ad_type").value(adType)
        imp.close(3, 5, "}")
    }

    override fun putImpFormats(imp: JsonWriter) {
        // Only interstitial gets 1. This hook writes no banner or video objects.
        val typeInt = if (bidContext.format == AdFormat.INTERSTITIAL) 1 else 0
        imp.name("instl").value(typeInt)
    }

    /**
     * Does not call the base hook. The numeric consent flag is written only when GDPR applies and
     * the status is known.
     */
    override fun putRegsExt(regsExt: JsonWriter) {
        val privacy = Services.privacy
        if (privacy.isAppliesGDPR) {
            privacy.getConsentStatus(0)?.let {
                regsExt.name("consent").value(
                    when (it) {
                        true -> 1
                        else -> 0
                    }
                )
            }
        }

        // The TC string is written whenever one exists, even when GDPR does not apply.
        Services.consentPrefs.tcString?.let { consent ->
            regsExt.name("tcf_consent_string").value(consent)
        }
    }

    override fun putUserExt(user: JsonWriter) {
        super.putUserExt(user)
        // Writes the nesting data[ { segment[ { signal } ] } ]; the chained closes unwind it
        // innermost first.
        user.name("data").open(1, "[").open(3, "{") // begin data

        user.name("segment").open(1, "[").open(3, "{") // begin segment
        user.name("signal").value(signalData)
        user.close(
            3, 5, "}" // end segment
        ).close(
            1, 2, "]" // end array segment
        ).close(
            3, 5, "}" // end data
        ).close(1, 2, "]") // end array data
    }

    override fun extractAdMarkup(
        bid: BidResponseData,
        body: String
    ): String? {
        // Returns ext.signaldata as text, or null when the bid has no ext or no signaldata; the
        // response body is ignored.
        return bid.bidObject.optJSONObject("ext")?.opt("signaldata")?.toString()
    }

    override fun putAppPublisher(app: JsonWriter) {
        super.putAppPublisher(app)
        app.name("publisher").open(3, "{") // begin publisher
        Services.publisherInfo.run {
            publisherId?.let { app.name("id").value(it) }
            publisherName?.let { app.name("name").value(it) }
        }
        app.close(3, 5, "}")
    }

    /**
     * Does not call the base hook; width and height come straight from the requested ad size.
     */
    override fun putBannerSize(
        request: MediationBannerAdRequest,
        banner: JsonWriter
    ) {
        banner.name("w").value(request.adSize.width)
        banner.name("h").value(request.adSize.height)
    }

    override fun putNativeRequest(
        request: MediationNativeAdRequest,
        imp: JsonWriter
    ) {
        // No native object is written for this source
    }
}
