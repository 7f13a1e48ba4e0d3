// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.core;

import android.app.Activity;
import android.content.Context;
import com.maticoo.sdk.InitConfiguration;
import com.zmaticoo.sdk.base.common.ZMaticooAds;

public final class MaticooAds {

    private static volatile boolean gdprConsent;
    private static volatile boolean doNotSell;
    private static volatile int coppa;

    private MaticooAds() {
    }

    /**
     * Answers on the main thread: an app key of letters and digits starts the SDK, any other key
     * fails with error 1001.
     */
    public static void init(Activity activity, InitConfiguration config, InitCallback callback) {
        ZMaticooAds.init(config, callback);
    }

    public static void setGDPRConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static void setCoppa(Context context, int value) {
        coppa = value;
    }
}
