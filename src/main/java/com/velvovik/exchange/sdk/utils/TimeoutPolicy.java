/*
 * Converts a timeout in seconds to milliseconds, clamped to 5–35 seconds, with 10000 when none is
 * given; for example 40 gives 35000, 3 gives 5000 and 12 gives 12000.
 */
package com.velvovik.exchange.sdk.utils;

public abstract class TimeoutPolicy {

    public interface TimeoutListener {
        void onTimeout();
    }

    public static int toTimeoutMillis(Integer rawTimeout) {
        if (rawTimeout != null) {
            if (rawTimeout > 35) {
                return 35000;
            } else if (rawTimeout < 5) {
                return 5000;
            } else {
                return rawTimeout * 1000;
            }
        } else {
            return 10000;
        }
    }
}
