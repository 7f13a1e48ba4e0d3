/*
 * Normalises ad URLs to an http, https or about: address, falling back to one fixed default, and
 * checks markup for a VAST tag.
 */
package com.velvovik.exchange.sdk.utils;

import android.text.TextUtils;

public abstract class UrlUtils {

    public static String toSafeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return defaultUrl();
        } else {
            String safeUrl = url.trim();
            if (!safeUrl.startsWith("http://") && !safeUrl.startsWith("https://") && !safeUrl.startsWith("about:")) {
                return defaultUrl();
            } else {
                return safeUrl;
            }
        }
    }

    public static String defaultUrl() {
        return "https://exchange.example/";
    }

    public static boolean isVastMarkup(String adMarkup) {
        // This is a case-sensitive substring test, and adMarkup must not be null.
        return adMarkup.contains("<VAST");
    }
}
