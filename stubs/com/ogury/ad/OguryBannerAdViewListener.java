// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.ad;

public interface OguryBannerAdViewListener {

    void onAdLoaded(OguryBannerAdView ad);

    void onAdImpression(OguryBannerAdView ad);

    void onAdClicked(OguryBannerAdView ad);

    void onAdClosed(OguryBannerAdView ad);

    void onAdError(OguryBannerAdView ad, OguryAdError error);
}
