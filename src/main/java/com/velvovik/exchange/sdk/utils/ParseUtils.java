package com.velvovik.exchange.sdk.utils;

/**
 * Reads the ad's delays and timeouts, all in whole seconds. The primary value is the close delay
 * of HTML ads and the secondary value the skip offset of video ads.
 */
public abstract class ParseUtils {

    private static final int INTERSTITIAL_DISPLAY_SECONDS = 10;
    private static final int REWARDED_DISPLAY_SECONDS = 15;

    /**
     * The close control of an HTML ad is offered at once unless the ad delays it.
     */
    public static Integer getDefaultPrimaryValue() {
        return 0;
    }

    public static Integer getDefaultSecondaryValue() {
        return 0;
    }

    /**
     * Delays given by the ad always apply.
     */
    public static boolean isPrimaryEnabled() {
        return true;
    }

    public static boolean isSecondaryEnabled() {
        return true;
    }

    /**
     * Null when the value is missing, not a number, or negative while nonNegative is set.
     */
    public static Integer resolvePrimaryValue(String value, boolean nonNegative) {
        Integer seconds = parseInt(value);
        // Negatives pass unless nonNegative is set: "-3" gives -3, or null with nonNegative; " 5 "
        // gives 5.
        return seconds != null && nonNegative && seconds < 0 ? null : seconds;
    }

    /**
     * Only video ads have a skip offset: the ad's value, else the fallback, at most the limit.
     */
    public static Integer resolveSecondaryValue(String value, Integer fallback, Integer limit,
                                                boolean video, boolean nonNegative) {
        if (!video) return null;
        Integer seconds = resolvePrimaryValue(value, nonNegative);
        // The fallback is neither parsed nor checked for sign.
        if (seconds == null) seconds = fallback;
        // Capped only from above: value "30" with limit 15 gives 15; a missing value with fallback
        // 5 gives 5.
        return seconds != null && limit != null && seconds > limit ? limit : seconds;
    }

    /**
     * How long an ad is displayed before its display timeout: the ad's value, else 10 s for an
     * interstitial and 15 s for a rewarded ad.
     */
    public static int parseIntOrDefault(String seconds, boolean interstitial) {
        Integer value = parseInt(seconds);
        // Any number the ad gives, even 0 or negative, is used as it is.
        if (value != null) return value;
        return interstitial ? INTERSTITIAL_DISPLAY_SECONDS : REWARDED_DISPLAY_SECONDS;
    }

    /**
     * Null for a missing or non-numeric value.
     */
    public static Integer parseInt(String seconds) {
        if (seconds == null) return null;
        try {
            // Decimal integers only, after trimming: "1.5", "" and "abc" all give null.
            return Integer.valueOf(seconds.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
