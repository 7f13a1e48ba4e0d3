// Stand-in for Google User Messaging Platform's ConsentDebugSettings: plain local replacement, not the real SDK.
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Debug settings apply when testing is forced or when this device's hashed id is listed.
 */
public class ConsentDebugSettings {

    /**
     * This constant is package-private here, so code outside this package cannot name it; the UMP
     * library exposes it publicly as ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA.
     */
    static final int DEBUG_GEOGRAPHY_EEA = 1;

    final int debugGeography;
    final boolean forceTesting;
    final boolean applies;

    ConsentDebugSettings(int debugGeography, boolean forceTesting, boolean applies) {
        this.debugGeography = debugGeography;
        this.forceTesting = forceTesting;
        this.applies = applies;
    }

    public static class Builder {
        private final Context context;
        private final List<String> testDeviceHashedIds = new ArrayList<>();
        private int debugGeography;
        private boolean forceTesting;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder setForceTesting(boolean forceTesting) {
            this.forceTesting = forceTesting;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            boolean applies = forceTesting;
            if (!applies && !testDeviceHashedIds.isEmpty()) {
                String deviceHash = hashedDeviceId(context);
                for (String id : testDeviceHashedIds) {
                    if (id != null && id.equalsIgnoreCase(deviceHash)) {
                        applies = true;
                        break;
                    }
                }
            }
            return new ConsentDebugSettings(debugGeography, forceTesting, applies);
        }
    }

    /**
     * Upper-case MD5 hex of the device's ANDROID_ID, or null when the id is not available.
     */
    static String hashedDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"));
            return String.format(Locale.ROOT, "%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }
}
