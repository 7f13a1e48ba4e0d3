package com.velvovik.exchange.sdk.utils;

import java.util.Locale;

public abstract class TimeFormatter {

    /**
     * Whole seconds as "mm:ss", as the timer countdown shows them; 125 gives "02:05".
     */
    public static String formatTime(int seconds) {
        // Minutes are not capped at 59: 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
