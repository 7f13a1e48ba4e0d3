/*
 * Carries the format, casId and publisher callbacks for one screen ad controller, and serves as
 * its mediation request for app open, interstitial and rewarded ads alike.
 */
package com.velvovik.internal.content.screen

import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.LoadAdCallback

internal class ScreenAdRequest(
    format: AdFormat,
    casId: String
) : AdFormatRequest(format, casId), MediationAppOpenAdRequest, MediationInterstitialAdRequest, MediationRewardedAdRequest {

    var contentCallback: ScreenAdContentCallback? = null
    var adCallback: AdCallback? = null
    var loadCallback: LoadAdCallback? = null

    init {
        // Each new request starts with a zero timestamp.
        timestamp = 0
    }

    /**
     * A loaded screen ad from a mediation source goes to handleAdLoaded with a null second
     * argument.
     */
    override fun onSuccess(ad: MediationScreenAd) {
        handleAdLoaded(ad, null)
    }
}
