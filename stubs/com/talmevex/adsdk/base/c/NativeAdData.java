// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.base.c;

/**
 * The assets of one native ad.
 */
public final class NativeAdData {

    public final String title;
    public final String description;
    public final String callToAction;
    public final String advertiser;
    public final String iconUrl;
    public final String mainImageUrl;
    public final int mainImageWidth;
    public final int mainImageHeight;

    public NativeAdData(String title, String description, String callToAction, String advertiser,
                        String iconUrl, String mainImageUrl, int mainImageWidth,
                        int mainImageHeight) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.iconUrl = iconUrl;
        this.mainImageUrl = mainImageUrl;
        this.mainImageWidth = mainImageWidth;
        this.mainImageHeight = mainImageHeight;
    }
}
