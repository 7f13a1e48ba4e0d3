// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.base;

/**
 * Events of a loaded ad; onAdReward is reported by rewarded ads only.
 */
public interface AdListener {
    void onAdShow(Ad ad);

    void onAdClick(Ad ad);

    void onAdClose(Ad ad);

    void onAdReward(Ad ad);
}
