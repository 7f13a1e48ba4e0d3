// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.base;

/**
 * The result of a load of any of the four loaders, on the main thread. The ad is a BannerAd, an
 * InstlAd, a RwdAd or a NativeAd, after the loader.
 */
public interface AdLoadCallback {

    /**
     * Code of a load that found no ad for the placement.
     */
    int NO_FILL = 204;

    void onAdLoaded(Ad ad);

    void onAdLoadFailed(int code, String message);
}
