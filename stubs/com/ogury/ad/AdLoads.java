// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.ad;

import android.os.Handler;
import android.os.Looper;
import com.ogury.sdk.Ogury;

/**
 * The rules every load of the stand-in follows; all answers are posted to the main thread.
 */
final class AdLoads {

    static final int NOT_STARTED = 2000;
    static final int NO_FILL = 2201;
    static final int NOT_LOADED = 3201;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdLoads() {
    }

    /**
     * Null when the unit can load: the SDK is started and the unit id is not empty and has only
     * letters, digits, '_' and '-'.
     */
    static OguryAdError loadError(String adUnitId) {
        // No network request: fill rests on start and unit id form alone, unlike the real SDK.
        if (Ogury.getApplicationContext() == null) {
            return new OguryAdError(OguryAdError.Type.LOAD_ERROR, NOT_STARTED,
                    "The SDK is not started");
        }
        if (!isValidUnit(adUnitId)) {
            return new OguryAdError(OguryAdError.Type.LOAD_ERROR, NO_FILL,
                    "No ad for the ad unit '" + adUnitId + "'");
        }
        return null;
    }

    static OguryAdError notLoaded() {
        return new OguryAdError(OguryAdError.Type.SHOW_ERROR, NOT_LOADED, "The ad is not loaded");
    }

    private static boolean isValidUnit(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return false;
        }
        for (int i = 0; i < adUnitId.length(); i++) {
            char c = adUnitId.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
                return false;
            }
        }
        return true;
    }
}
