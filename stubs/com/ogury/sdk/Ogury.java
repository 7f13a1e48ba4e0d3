// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Ogury {

    private static final String SDK_VERSION = "6.3.1";

    private static volatile Context appContext;
    private static volatile int childPrivacy;

    private Ogury() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Remembers the application context (the SDK counts as started from then on) and reports the
     * start on the main thread.
     */
    public static void start(Context context, String assetKey, OguryOnStartListener listener) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        new Handler(Looper.getMainLooper()).post(listener::onStarted);
    }

    public static void applyChildPrivacy(int flag) {
        childPrivacy = flag;
    }

    /**
     * The application context given to start, or null while the SDK is not started. Used by the
     * stand-in's ad classes.
     */
    public static Context getApplicationContext() {
        return appContext;
    }
}
