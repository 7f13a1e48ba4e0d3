package com.velvovik.exchange.sdk.vpaid.macros;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Replaces the VAST macros known at the time of the call: [TIMESTAMP], the time in ISO 8601
 * (URL-encoded), and [CACHEBUSTING], a random 8-digit number.
 */
public class ResolveMacro {
    private static final Random random = new Random();

    public String apply(String payload) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Colons are encoded so the time fits in a URL: 12:30:05 becomes 12%3A30%3A05.
        String timestamp = format.format(new Date()).replace(":", "%3A");
        // Ranges from 10000000 to 99999999, so it always has exactly 8 digits.
        String cacheBusting = Integer.toString(10000000 + random.nextInt(90000000));
        return payload.replace("[TIMESTAMP]", timestamp).replace("[CACHEBUSTING]", cacheBusting);
    }
}
