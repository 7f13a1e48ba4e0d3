/*
 * Lists the reasons an exchange ad can fail, each with a fixed numeric code and a readable
 * message. The codes run from 1 for no fill to 9 for an unknown error. Both values are set once
 * for each constant and are only read through the getters.
 */
package com.velvovik.exchange.sdk;

/**
 * Why an exchange ad failed; the code is what the ad's "sdk_event" trackers report.
 */
public enum ErrorCode {
    NO_FILL(1, "No fill"),
    INVALID_AD(2, "Invalid ad"),
    INVALID_ASSET(3, "Invalid ad markup"),
    UNSUPPORTED_ASSET(4, "Unsupported ad format"),
    INVALID_SIGNAL_DATA(5, "Invalid signal data"),
    NULL_AD(6, "No ad in the signal data"),
    ERROR_RENDERING_INTERSTITIAL(7, "Error rendering the ad"),
    VAST_PLAYER_ERROR(8, "VAST player error"),
    UNKNOWN_ERROR(9, "Unknown error");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
