/*
 * Builds an OpenRTB-style bid request for a source that reports either the Kidoz or the Prado SDK,
 * by overriding base hooks that each write one part of the body through a JsonWriter. The URL and
 * credentials come from buildUrl, which runs inside the constructor call before any field exists.
 * buildUrl also stores the publisher id in the shared PublisherConfig, and the publisherId field
 * copies it right after. The same test, adapterId 11, picks Kidoz over Prado for both the default
 * credentials and displaymanager.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.bidding.BidResponseData
import com.velvovik.internal.bidding.ImpBuilderHelper
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationBannerAdRequest

/**
 * buildUrl runs inside the superclass constructor call, so it can use only config and not fields
 * of this class.
 */
internal class KidozBidSource(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(request, buildUrl(config), 5) {

    /**
     * The publisher id that buildUrl set for this source, kept before another source changes it.
     */
    private val publisherId = PublisherConfig.publisherId

    override fun putImpExtras(imp: JsonWriter) {
        super.putImpExtras(imp)

        // With no adapter on the request, neither displaymanager field is written.
        // displaymanagerver is also left out when the adapter reports no SDK version.
        request.adapter?.let { adapter ->
            // Network 11 reports the Kidoz SDK, other networks the Prado SDK
            val managerId = if (adapter.config.adapterId == 11) {
                "kidoz-sdk"
            } else {
                "prado-sdk"
            }
            imp.name("displaymanager").value(managerId)

            adapter.getSDKVersion()?.let {
                imp.name("displaymanagerver").value(it)
            }
        }
    }

    /**
     * Marks the imp as interstitial and offers both a banner object and a video object with a
     * companion ad. Every open has a close of the same kind, in reverse order. Dropping or
     * reordering one would put the names that follow into the wrong scope.
     */
    override fun putImpFormats(imp: JsonWriter) {
        imp.run {
            name("instl").value(1)

            val landscape = isLandscape()

            // build banner
            // open/close scopes: 1 and 2 for an array, 3 and 5 for an object
            name("banner").open(3, "{")
            name("mimes").open(1, "[")
            for (mime in arrayOf("image/jpg", "image/gif", "text/html")) value(mime)
            close(1, 2, "]")
            // Size fields are written twice, once on the banner itself and once inside its single
            // format entry. The landscape flag is read once above so that every size in the imp
            // agrees.
            putScreenSize(landscape, imp)
            name("format").open(1, "[")
            open(3, "{")
            putScreenSize(landscape, imp)
            close(3, 5, "}")
            close(1, 2, "]")
            name("pos").value(7) // Fullscreen
            name("api").open(1, "[")
            for (api in intArrayOf(5, 6, 7)) value(api) // MRAID 2.0, MRAID 3.0 and OMID 1.0
            close(1, 2, "]")
            name("vcm").value(1)
            // Ends the banner object, so the video fields below sit beside it in the imp.
            close(3, 5, "}")

            // build video with companion ad
            name("video").open(3, "{")
            name("mimes").open(1, "[")
            value("video/mp4")
            close(1, 2, "]")
            // Inside run, this is the same writer as imp, so this call matches the banner's calls.
            putScreenSize(landscape, this)
            name("minduration").value(5)
            name("maxduration").value(120)
            name("linearity").value(1)
            name("boxingallowed").value(1)
            name("sequence").value(1)
            name("skip").value(1)
            name("pos").value(7)
            name("placement").value(5)
            name("plcmt").value(3)
            name("protocols").open(1, "[")
            for (protocol in intArrayOf(2, 5, 3, 6, 7, 8)) value(protocol)
            close(1, 2, "]")
            name("delivery").open(1, "[")
            value(1)
            close(1, 2, "]")
            name("playbackmethod").open(1, "[")
            for (method in intArrayOf(1, 2)) value(method)
            close(1, 2, "]")
            name("api").open(1, "[")
            value(7)
            close(1, 2, "]")
            name("companiontype").open(1, "[")
            for (type in intArrayOf(1, 2)) value(type)
            close(1, 2, "]")
            name("battr").open(1, "[")
            for (attr in intArrayOf(1, 3, 5, 8, 9, 13)) value(attr)
            close(1, 2, "]")
            name("companionad").open(1, "[")
            // The companion list holds one object with id "1", which carries its own pos, vcm,
            // api, battr and sizes, separate from the video's.
            open(3, "{")
            name("id").value("1")
            ImpBuilderHelper.putKeyValues(this, "pos", 7, "vcm", 1)
            name("api").open(1, "[")
            for (api in intArrayOf(5, 6, 7)) value(api) // MRAID 2.0, MRAID 3.0 and OMID 1.0
            close(1, 2, "]")
            name("battr").open(1, "[")
            for (attr in intArrayOf(1, 3, 5, 6, 8, 9)) value(attr)
            close(1, 2, "]")
            putScreenSize(landscape, this)
            name("format").open(1, "[")
            open(3, "{")
            putScreenSize(landscape, this)
            close(3, 5, "}")
            close(1, 2, "]")
            close(3, 5, "}")
            close(1, 2, "]")
            // Ends the video object; together with the close just before it, it balances
            // companionad and video.
            close(3, 5, "}")
        }
    }

    override fun putSourceExt(body: JsonWriter) {
        super.putSourceExt(body)

        body.name("ext").open(3, "{")

        // placementType: "banner" for ad views, otherwise the lowercase format label
        val placementType = if (request.format.isAdView()) "banner"
        else request.format.label.lowercase()
        body.name("placementType").value(placementType)

        // buyer generated data from the signal
        body.name("buyer_generated_request_data").open(3, "{")
        // buyer_generated_request_data is always written, but it stays an empty object when there
        // is no signal.
        val bidData = signalData
        if (bidData != null) {
            body.name("data").value(bidData)
        }
        body.close(3, 5, "}")

        body.close(3, 5, "}")
    }

    override fun putUserExt(user: JsonWriter) {
        super.putUserExt(user)

        val consentInfo = Services.privacy
        val tcfData = Services.consentPrefs.tcString
        // send the TCF string, otherwise 1 if consent is given
        val gdprResult = tcfData ?: if (consentInfo.getConsentStatus(0) == true) "1" else "0"
        user.name("consent").value(gdprResult)
    }

    override fun extractAdMarkup(bid: BidResponseData, body: String): String {
        // The whole response body is used as the markup unchanged; bid is not consulted.
        return body
    }

    override fun putAppPublisher(app: JsonWriter) {
        super.putAppPublisher(app)
        app.run {
            // The publisher object is written even when there is no id to put in it.
            name("publisher").open(3, "{")
            publisherId?.let {
                name("id").value(it)
            }
            close(3, 5, "}")
        }
    }

    override fun putBannerSize(request: MediationBannerAdRequest, banner: JsonWriter) {
        super.putBannerSize(request, banner)

        banner.name("api").open(1, "[")
        for (api in intArrayOf(5, 6, 7)) banner.value(api) // MRAID 2.0, MRAID 3.0 and OMID 1.0
        banner.close(1, 2, "]")
        banner.name("battr").open(1, "[")
        for (attr in intArrayOf(1, 2, 3, 5, 6, 8, 9, 13, 14, 17)) banner.value(attr)
        banner.close(1, 2, "]")
    }


    companion object {
        private fun buildUrl(config: AdInitRequest): String {
            val url = config.getParameter("endpoint")?.toString()
                ?: "https://p.kidoz.net/openrtb2/auction?src=casai"

            // appID goes into the shared PublisherConfig first, so the emptiness check below tests
            // it.
            PublisherConfig.publisherId = config.appID

            var accessToken = config.getParameter("token")?.toString()
            // The defaults replace both values when either one is missing, so a configured id
            // without a token is replaced too.
            if (PublisherConfig.publisherId.isEmpty() || accessToken.isNullOrEmpty()) {
                // If field is not provided, use default credentials
                // and store them in the config
                if (config.adapterId == 11) {
                    PublisherConfig.publisherId = "YOUR_KIDOZ_PUBLISHER_ID"
                    accessToken = "YOUR_KIDOZ_ACCESS_TOKEN"
                } else {
                    PublisherConfig.publisherId = "YOUR_PRADO_PUBLISHER_ID"
                    accessToken = "YOUR_PRADO_ACCESS_TOKEN"
                }

                // The chosen defaults are written back into config as well as used in the URL.
                config.appID = PublisherConfig.publisherId
                config.setParameter("token", accessToken)
            }

            // The capacity is only a starting size, and the builder grows past it. The result is
            // url + "&publisher_id=" + id + "&access_token=" + token, so url must already hold a
            // query string, as the built-in one does.
            return buildString(url.length + 36) {
                append(url)
                append("&publisher_id=")
                append(PublisherConfig.publisherId)
                append("&access_token=")
                append(accessToken)
            }
        }

    }
}
