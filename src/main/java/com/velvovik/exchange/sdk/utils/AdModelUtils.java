package com.velvovik.exchange.sdk.utils;

import com.velvovik.exchange.sdk.models.AdResponse;

public abstract class AdModelUtils {

    public static Integer getBidFloor(AdResponse ad) {
        return ad.getBidFloor();
    }

    /**
     * An ad is valid when it has a creative to render: markup or an "htmlbanner" creative.
     */
    public static boolean isValid(AdResponse ad) {
        // Checked in order: top-level markup, then the htmlbanner markup, then its URL; any one
        // suffices.
        return ad.getMarkup() != null || ad.getMarkup("htmlbanner") != null || ad.getUrl("htmlbanner") != null;
    }
}
