/*
 * Builds another bid source's OpenRTB request on BaseBidRequest, appending fields to a shared
 * JsonWriter in each overridden section writer. putImp keeps the base imp output and adds display
 * manager fields. Full-screen formats get a video object from putImpFormats, ad views get a size
 * and api list from putBannerSize, and native requests embed a fixed native request string. The
 * user and app sections extend the base output with the buyer token, GDPR consent and publisher
 * identity, and each override closes every scope it opens.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.bidding.ImpBuilderHelper
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.android.CAS

/**
 * The endpoint is taken from the init config's endpoint parameter when present, and falls back to
 * the built-in URL otherwise.
 */
internal class InMobiBidSource(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(
    request,
    config.getParameter("endpoint")?.toString()
        ?: "https://api.w.inmobi.com/ortb/imsdk",
    5
) {

    override fun putImp(imp: JsonWriter) {
        // Base fields come first and the display manager fields are appended to the same imp. The
        // version is skipped when CAS.getSDKVersion returns null.
        super.putImp(imp)
        imp.name("displaymanager").value("c_casai")
        CAS.getSDKVersion()?.let { version ->
            imp.name("displaymanagerver").value(version)
        }
    }

    override fun putImpFormats(imp: JsonWriter) {
        // instl is 1 for every format that reaches this method, rewarded included.
        imp.name("instl").value(1)

        // Scope codes: 1/2 empty/non-empty array, 3/5 empty/non-empty object
        imp.name("video").open(3, "{")
        val mimes = arrayOf(
            "video/mp4",
            "video/3gpp",
            "video/webm",
            "video/mkv"
        )
        imp.name("mimes").open(1, "[")
        for (index in mimes.indices) imp.value(mimes[index])
        imp.close(1, 2, "]")

        Services.contextService.getApplication().resources.displayMetrics.apply {
            // w and h are the screen size in density-independent units, truncated toward zero.
            imp.name("w").value((widthPixels / density).toInt())
                .name("h").value((heightPixels / density).toInt())
        }

        imp.name("minduration").value(0)
        ImpBuilderHelper.putKeyValues(imp, "maxduration", 90, "startdelay", 0)

        intArrayOf(2, 3, 5, 6).let { list ->
            imp.name("protocols").open(1, "[")
            for (protocol in list) imp.value(protocol)
            imp.close(1, 2, "]")
        }
        intArrayOf(1, 2, 4, 3, 5, 6, 7).let { list ->
            imp.name("api").open(1, "[")
            for (api in list) imp.value(api)
            imp.close(1, 2, "]")
        }

        ImpBuilderHelper.putKeyValues(
            imp, "pos", 7,
            "placement", 5
        )
        ImpBuilderHelper.putKeyValues(
            imp, "plcmt", 3,
            "linearity", 1
        )
        // Only a rewarded request with skipping disallowed gets skip 0 and no skipafter.
        // Interstitials, and rewarded requests that allow skipping, get skip 1 with skipafter 5.
        if (request.format == AdFormat.REWARDED && !Services.privacy.isSkipAllowed()) {
            imp.name("skip").value(0)
        } else {
            ImpBuilderHelper.putKeyValues(
                imp, "skip", 1,
                "skipafter", 5
            )
        }
        // ext.rewarded repeats the format as 1 or 0 inside the video object, which is closed right
        // after.
        imp.name("ext").open(3, "{")
            .name("rewarded")
            .value(if (request.format == AdFormat.REWARDED) 1 else 0)
            .close(3, 5, "}")
        imp.close(3, 5, "}")
    }

    override fun putUserExt(user: JsonWriter) {
        super.putUserExt(user)
        buyerToken?.let { token ->
            user.name("buyeruid").value(token)
        }
        // The ext object is always written, and stays empty when GDPR does not apply.
        user.name("ext").open(3, "{")
        val consentInfo = Services.privacy
        if (consentInfo.isAppliesGDPR) {
            // A stored TC string wins. Without one, getConsentStatus(0) maps true to "1", and both
            // false and null to "0".
            val consent = Services.consentPrefs.tcString ?: run {
                val status = consentInfo.getConsentStatus(0)
                if (status == true) "1" else "0"
            }
            user.name("consent").value(consent)
        }
        user.close(3, 5, "}")
    }

    override fun putAppPublisher(app: JsonWriter) {
        super.putAppPublisher(app)
        app.name("publisher").open(3, "{")
        val info = Services.publisherInfo
        info.publisherId?.let { id ->
            app.name("id").value(id)
        }
        info.publisherName?.let { name ->
            app.name("name").value(name)
        }
        app.close(3, 5, "}")
    }

    override fun putBannerSize(request: MediationBannerAdRequest, banner: JsonWriter) {
        // Size kind 2 is always sent as 300 by 250 whatever its own dimensions, while other kinds
        // use the request's width and height. The base putBannerSize is not called, so these
        // fields are the whole size.
        if (request.adSize.kind == 2) {
            ImpBuilderHelper.putKeyValues(banner, "w", 300, "h", 250)
        } else {
            banner.name("w").value(request.adSize.width)
                .name("h").value(request.adSize.height)
        }

        intArrayOf(3, 5, 7).let { list ->
            banner.name("api").open(1, "[")
            for (api in list) banner.value(api)
            banner.close(1, 2, "]")
        }
    }

    override fun putNativeRequest(request: MediationNativeAdRequest, imp: JsonWriter) {
        // The native request is written as a string value inside the native object, and ver
        // matches the version declared inside that string.
        imp.name("native").open(3, "{")
        imp.name("request").value(NATIVE_REQUEST)
        imp.name("ver").value("1.2")

        intArrayOf(3, 5, 7).let { list ->
            imp.name("api").open(1, "[")
            for (api in list) imp.value(api)
            imp.close(1, 2, "]")
        }
        imp.close(3, 5, "}")
    }

    companion object {

        /**
         * Fixed native request with ids 1 to 11: one title, two image assets, seven data assets
         * and one video asset, plus one event tracker. It is sent unchanged for every native
         * request.
         */
        const val NATIVE_REQUEST = "{\"native\":{" +
                "\"ver\":\"1.2\"," +
                "\"context\":1," +
                "\"privacy\":1," +
                "\"eventtrackers\":[" +
                "{\"event\":1,\"methods\":[1,2]}]," +
                "\"assets\":[" +
                "{\"id\":1,\"title\":{\"len\":140}}," +
                "{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}}," +
                "{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}}," +
                "{\"id\":4,\"data\":{\"type\":1,\"len\":25}}," +
                "{\"id\":5,\"data\":{\"type\":2,\"len\":140}}," +
                "{\"id\":6,\"data\":{\"type\":3}}," +
                "{\"id\":7,\"data\":{\"type\":4}}," +
                "{\"id\":8,\"data\":{\"type\":6}}," +
                "{\"id\":9,\"data\":{\"type\":11,\"len\":25}}," +
                "{\"id\":10,\"data\":{\"type\":12,\"len\":25}}," +
                "{\"id\":11,\"video\":{\"mimes\":[\"video\\/mp4\"]," +
                "\"minduration\":0,\"maxduration\":60,\"protocols\":[2,3]}" +
                "}]}}"
    }

}
