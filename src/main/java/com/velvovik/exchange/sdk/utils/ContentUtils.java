package com.velvovik.exchange.sdk.utils;

import com.velvovik.exchange.sdk.models.AdResponse;

public abstract class ContentUtils {

    public static boolean isVideoContent(AdResponse ad) {
        String markup = ad.getMarkup();
        // Only top-level markup counts; an ad with just an htmlbanner creative is never video.
        return markup != null && UrlUtils.isVastMarkup(markup);
    }

    /**
     * True for markup that loads mraid.js, and for a creative given only by URL, whose page may.
     */
    public static boolean isMraid(AdResponse ad) {
        String markup = ad.getMarkup();
        return markup != null ? markup.contains("mraid.js") : ad.getUrl("htmlbanner") != null;
    }
}
