/*
 * Builds one bid request by overriding the BaseBidRequest hooks, each of which writes its part
 * into a shared JsonWriter. Every object or array a hook opens is closed before the hook returns,
 * so the writer's nesting stays balanced for the next hook. Most hooks call the base version first
 * and then append their own fields. Which fields are written depends on bidContext.format:
 * interstitial gets a banner plus a video object, the medium rectangle gets an extra fixed-size
 * video object, and native gets its asset request embedded as a JSON string.
 */
package com.velvovik.internal.bidding.source

import android.os.SystemClock
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.bidding.BidResponseData
import com.velvovik.internal.bidding.ImpBuilderHelper
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat

/**
 * The endpoint is the config's "endpoint" parameter when one is set, otherwise the fixed OpenRTB
 * 2.5 URL; the 5 is handed to BaseBidRequest as given.
 */
internal class PubMaticSource(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(
    request, config.getParameter("endpoint")?.toString()
        ?: "https://ow.pubmatic.com/openrtb/2.5",
    5
) {
    /**
     * Read from the content request rather than the config; a missing value becomes 0, which is
     * still sent as wrapper.profileid.
     */
    private val profileId: Int =
        request.getIntParameter("profileid", 0)

    /**
     * May be null, in which case putAppPublisher writes a publisher object with no id.
     */
    private val publisherId: String? = config.appID

    override fun putImpExtras(imp: JsonWriter) {
        super.putImpExtras(imp)
        imp.name("clickbrowser").value(1)
        imp.name("displaymanager")
            .value("PubMatic_OpenWrap_SDK")
        // displaymanagerver is only written when the adapter reports a non-null SDK version, so
        // the key can be absent.
        MediationSource[70].getAdapter(true)
            .getSDKVersion()?.let {
                imp.name("displaymanagerver").value(it)
            }

        imp.name("ext").open(3, "{")
        bidContext.gpid?.let {
            imp.name("gpid").value(it)
        }
        // Only formats that are neither ad views nor native get the owsdk object. For rewarded,
        // reward=1 is written after owsdk closes, so it sits directly inside imp.ext rather than
        // inside owsdk.
        if (!bidContext.format.isAdView()
            && bidContext.format != AdFormat.NATIVE
        ) {
            imp.name("owsdk").open(3, "{")
            imp.name("ctaoverlay").value(1)
            imp.close(3, 5, "}")
            if (bidContext.format == AdFormat.REWARDED) {
                imp.name("reward").value(1)
            }
        }
        imp.close(3, 5, "}")
        // A medium rectangle also carries a video object fixed at 300x250. Its fields match the
        // video object in putImpFormats except for the size and the placement and plcmt values (2
        // and 4 here, 5 and 3 there).
        if (bidContext.format == AdFormat.MEDIUM_RECTANGLE) {
            imp.name("video").open(3, "{")
            ImpBuilderHelper.putKeyValues(imp, "w", 300, "h", 250)
            imp.name("protocols").open(1, "[")
                .value(2)
                .value(3)
                .value(5)
                .value(6)
                .value(7)
                .value(8)
                .value(11)
                .value(12)
                .value(13)
                .value(14)
                .close(1, 2, "]")
            imp.name("mimes").open(1, "[")
                .value("video/3gpp")
                .value("video/mp4")
                .value("video/webm")
                .close(1, 2, "]")
            ImpBuilderHelper.putKeyValues(
                imp, "linearity", 1, "boxingallowed", 1
            )
            imp.name("delivery").open(1, "[")
                .value(2)
                .close(1, 2, "]")
            imp.name("companiontype").open(1, "[")
                .value(1)
                .value(2)
                .value(3)
                .close(1, 2, "]")
            ImpBuilderHelper.putKeyValues(
                imp, "placement", 2, "plcmt", 4
            )
            ImpBuilderHelper.putKeyValues(
                imp, "minbitrate", 250, "maxbitrate", 5000
            )
            ImpBuilderHelper.putKeyValues(
                imp, "playbackend", 1, "startdelay", 0
            )
            imp.name("api").open(1, "[")
                .value(7)
                .close(1, 2, "]")
            // companionad is an array holding one object whose format array has a single 300x250
            // entry. The chained close after vcm ends that object and the array, and the next
            // close ends video.
            imp.name("companionad").open(1, "[").open(3, "{")
            imp.name("format").open(1, "[").open(3, "{")
                .name("w").value(300)
                .name("h").value(250)
                .close(3, 5, "}")
                .close(1, 2, "]")
            imp.name("vcm").value(1).close(3, 5, "}")
                .close(1, 2, "]")
            imp.close(3, 5, "}")
        }
    }

    override fun putImpFormats(imp: JsonWriter) {
        // instl is written as 1 whenever this hook runs, whatever the format.
        imp.name("instl").value(1)
        // Computed once so that the banner, video and companion sizes all use the same
        // orientation.
        val landscape = isLandscape()
        // Only interstitial gets a banner object; the final close in the api chain ends that
        // banner.
        if (bidContext.format == AdFormat.INTERSTITIAL) {
            imp.name("banner").open(3, "{")
                .name("pos").value(7) // 1: Above the fold; 3: Below the fold; 4: Header; 5: Footer; 7: Full Screen
            imp.name("format").open(1, "[").open(3, "{")
            // The size entries come from putScreenSize, which is called inside the format object, so
            // whatever it writes lands as one format entry.
            putScreenSize(landscape, imp)
            imp.close(3, 5, "}").close(1, 2, "]")
            imp.name("api").open(1, "[")
                .value(5) // MRAID-2
                .value(6) // MRAID-3
                .value(7) // OMID-1
                .close(1, 2, "]")
                .close(3, 5, "}")
        }
        // The video object is written for every format that reaches this hook, including
        // interstitial.
        imp.name("video").open(3, "{")
        putScreenSize(landscape, imp)
        imp.name("pos").value(7) // 1: Above the fold; 3: Below the fold; 4: Header; 5: Footer; 7: Full Screen
        imp.name("protocols").open(1, "[")
            .value(2)
            .value(3)
            .value(5)
            .value(6)
            .value(7)
            .value(8)
            .value(11)
            .value(12)
            .value(13)
            .value(14)
            .close(1, 2, "]")
        imp.name("mimes").open(1, "[")
            .value("video/3gpp")
            .value("video/mp4")
            .value("video/webm")
            .close(1, 2, "]")
        ImpBuilderHelper.putKeyValues(
            imp, "linearity", 1, "boxingallowed", 1
        )
        imp.name("delivery").open(1, "[")
            .value(2)
            .close(1, 2, "]")
        imp.name("companiontype").open(1, "[")
            .value(1)
            .value(2)
            .value(3)
            .close(1, 2, "]")
        ImpBuilderHelper.putKeyValues(
            imp, "placement", 5, "plcmt", 3
        )
        ImpBuilderHelper.putKeyValues(
            imp, "minbitrate", 250, "maxbitrate", 5000
        )
        ImpBuilderHelper.putKeyValues(
            imp, "playbackend", 1, "startdelay", 0
        )
        imp.name("api").open(1, "[")
            .value(7)
            .close(1, 2, "]")
        // The companion object repeats the full-screen position and screen size inside its own
        // format array.
        imp.name("companionad").open(1, "[").open(3, "{")
        imp.name("pos").value(7) // 1: Above the fold; 3: Below the fold; 4: Header; 5: Footer; 7: Full Screen
        imp.name("format").open(1, "[").open(3, "{")
        putScreenSize(landscape, imp)
        imp.close(3, 5, "}").close(1, 2, "]")
        imp.name("vcm").value(1)
        imp.name("api").open(1, "[")
            .value(5) // MRAID-2
            .value(6) // MRAID-3
            .close(1, 2, "]")
        // The three closes end the companion object, the companionad array and the video object,
        // in that order.
        imp.close(3, 5, "}")
            .close(1, 2, "]")
            .close(3, 5, "}") // End video
    }

    override fun putSourceExt(body: JsonWriter) {
        super.putSourceExt(body)
        // source.ext is built and fully closed before the top-level ext is opened, so the two
        // "ext" keys sit at different depths.
        body.name("source").open(3, "{") // Begin source
        body.name("ext").open(3, "{") // Begin ext

        body.name("omidpn").value("Pubmatic")
        MediationSource[70].getAdapter(true)
            .getSDKVersion()?.let {
                body.name("omidpv").value(it)
            }

        body.close(3, 5, "}").close(3, 5, "}") // End ext -> source

        // end of source
        body.name("ext").open(3, "{") // Begin ext
        // The wrapper always carries profileid (0 when unset) and clientconfig=1.
        body.name("wrapper").open(3, "{") // Wrapper
        ImpBuilderHelper.putKeyValues(
            body, "profileid", profileId,
            "clientconfig", 1
        )
        body.close(3, 5, "}").close(3, 5, "}") // End ext -> wrapper
        // end of ext   *}
    }

    override fun putUserExt(user: JsonWriter) {
        super.putUserExt(user)
        user.name("ext").open(3, "{") // Begin ext
        user.name("impdepth")
            .value(Services.impressionDepth)
        // Reports seconds. If startTime is 0, only the accumulated time counts; otherwise the
        // running span is added. For example, 30000 ms accumulated plus a session started 12000 ms
        // ago gives 42000 / 1000 = 42. With no session info the value is 0.
        val time = Services.sessionInfo?.run {
            val total = accumulatedTime
            (if (startTime == 0L) total
            else SystemClock.elapsedRealtime() - startTime + total) / 1000
        } ?: 0L
        user.name("sessionduration")
            .value(time)
        val privacy = Services.privacy
        if (privacy.isAppliesGDPR) {
            // The TC string is preferred when one exists; otherwise the consent status is reduced
            // to "1" for true and "0" for false or unknown.
            val consentGiven = Services.consentPrefs.tcString
                ?: if (privacy.getConsentStatus(70) == true) "1" else "0"

            user.name("consent").value(consentGiven)
        }

        user.close(3, 5, "}") // End ext
    }

    override fun extractAdMarkup(bid: BidResponseData, body: String): String {
        // The whole response body is returned as the markup and the bid is not consulted.
        return body
    }

    override fun putAppPublisher(app: JsonWriter) {
        super.putAppPublisher(app)
        app.name("publisher").open(3, "{")
        // The publisher object is always written; only its id depends on appID being set.
        publisherId?.let { app.name("id").value(it) }
        app.close(3, 5, "}")
    }

    override fun putBannerSize(
        request: MediationBannerAdRequest,
        banner: JsonWriter
    ) {
        // Whatever size the base hook writes is wrapped as the single entry of a format array.
        banner.name("format").open(1, "[").open(3, "{")
        super.putBannerSize(request, banner)
        banner.close(3, 5, "}").close(1, 2, "]")
        banner.name("api").open(1, "[")
            .value(5) // MRAID-2
            .value(6) // MRAID-3
            .value(7) // OMID-1
            .close(1, 2, "]")
    }

    override fun putNativeRequest(
        request: MediationNativeAdRequest,
        imp: JsonWriter
    ) {
        imp.name("native").open(3, "{")
        imp.name("ver").value("1.2") // Version of the Native Markup

        // The native request is written as an escaped JSON string value, not as a nested object.
        imp.name("request").value("{\"ver\":\"1.2\",\"assets\":[{\"id\":0,\"required\":0,\"data\":{\"type\":12}},{\"id\":1,\"required\":0,\"data\":{\"type\":1}},{\"id\":2,\"required\":0,\"data\":{\"type\":2}},{\"id\":3,\"required\":0,\"data\":{\"type\":3}},{\"id\":4,\"required\":0,\"data\":{\"type\":6}},{\"id\":5,\"required\":0,\"title\":{\"len\":25}},{\"id\":6,\"required\":0,\"img\":{\"type\":1,\"wmin\":50,\"hmin\":50,\"mimes\":[\"image/jpg\",\"image/jpeg\",\"image/png\"]}},{\"id\":7,\"required\":0,\"img\":{\"type\":3,\"wmin\":284,\"hmin\":144,\"mimes\":[\"image/jpg\",\"image/jpeg\",\"image/png\"]}}],\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}],\"privacy\":1}")

        imp.name("api").open(1, "[")
            .value(7)
            .close(1, 2, "]")
        imp.close(3, 5, "}")
    }
}
