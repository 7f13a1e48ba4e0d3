/*
 * Builds the bid request for another endpoint through the same BaseBidRequest hooks. The SDK token
 * (signalData) goes into imp.ext. Under GDPR, consent is written twice: as the TC string on the
 * user object and as a "1"/"0" flag inside user.ext.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationNativeAdRequest

internal class VungleSource(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(
    request, config.getParameter("endpoint")?.toString()
        ?: "https://rtb.ads.vungle.com/bid/t/${
            config.getParameter("EndPointID")?.toString() ?: "e4ac799"
        }",
    5
) {
    private val appId: String? = config.appID

    /**
     * An empty string when "accountid" is missing, which causes putAppPublisher to skip the
     * publisher object entirely.
     */
    private val publisherId: String =
        config.getParameter("accountid")?.toString() ?: ""

    override fun putImpExtras(imp: JsonWriter) {
        super.putImpExtras(imp)
        imp.name("displaymanager").value("Vungle")
        imp.name("displaymanagerver")
            .value(MediationSource[9].getAdapter(true).getSDKVersion())
        // Produces imp.ext.vungle.bid_token, carrying signalData as it stands.
        imp.name("ext").open(3, "{")
            .name("vungle").open(3, "{")
            .name("bid_token").value(signalData)
            .close(3, 5, "}")
            .close(3, 5, "}")

        // Ad view formats also get an empty video object.
        if (bidContext.format.isAdView()) {
            imp.name("video").open(3, "{")
                .close(3, 5, "}")
        }
    }

    override fun putUserExt(user: JsonWriter) {
        super.putUserExt(user)
        val privacy = Services.privacy
        val appliesGDPR = privacy.isAppliesGDPR
        // The user-level consent key is written only when GDPR applies and a TC string exists.
        if (appliesGDPR) {
            Services.consentPrefs.tcString?.let {
                user.name("consent").value(it)
            }
        }
        // user.ext is always opened and closed, so it is sent as an empty object when GDPR does
        // not apply.
        user.name("ext").open(3, "{")
        if (appliesGDPR) {
            // An unknown (null) status writes nothing; true and false become "1" and "0".
            privacy.getConsentStatus(0).let {
                if (it != null) {
                    user.name("consent").value(if (it) "1" else "0")
                }
            }
        }
        user.close(3, 5, "}")
    }


    override fun putAppPublisher(app: JsonWriter) {
        super.putAppPublisher(app)
        appId?.let {
            app.name("id").value(it)
        }
        if (publisherId.isNotEmpty()) {
            app.name("publisher").open(3, "{")
            app.name("id").value(publisherId)
            Services.publisherInfo.publisherName?.let {
                app.name("name").value(it)
            }
            app.close(3, 5, "}")
        }
    }

    override fun putNativeRequest(
        request: MediationNativeAdRequest,
        imp: JsonWriter
    ) {
        // Unlike the other sources, this request string wraps its fields in a "native" key; ver is
        // written after the request string.
        imp.name("native").open(3, "{")
            .name("request").value("{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1,\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}],\"assets\":[{\"id\":1,\"title\":{\"len\":140}},{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}},{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}},{\"id\":4,\"data\":{\"type\":1,\"len\":25}},{\"id\":5,\"data\":{\"type\":2,\"len\":140}},{\"id\":6,\"data\":{\"type\":3}},{\"id\":7,\"data\":{\"type\":4}},{\"id\":8,\"data\":{\"type\":6}},{\"id\":9,\"data\":{\"type\":11,\"len\":25}},{\"id\":10,\"data\":{\"type\":12,\"len\":25}},{\"id\":11,\"video\":{\"mimes\":[\"video\\/mp4\"],\"minduration\":0,\"maxduration\":60,\"protocols\":[2,3]}}]}}")
            .name("ver").value("1.2")
        imp.name("api").openArray(5)
        imp.name("battr").openArray(5)
        imp.close(3, 5, "}")
    }
}
