// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.talmevex.adsdk.api.base.InitConfig;

public final class Talmevex {

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String message);
    }

    private static volatile Context appContext;
    private static volatile Boolean gdprConsent;
    private static volatile Boolean ccpaAllowed;

    private Talmevex() {
    }

    public static String getSDKVersionName() {
        return "1.4.0";
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    /**
     * Answers on the main thread: an app id that is set starts the SDK, an empty one fails.
     */
    public static void initialize(Context context, InitConfig config, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String appId = config.getAppId();
            if (appId == null || appId.isEmpty()) {
                listener.onInitFail(1, "The app id is empty");
                return;
            }
            appContext = context.getApplicationContext();
            listener.onInitSuccess();
        });
    }

    public static void setGDPRFlag(Context context, boolean consent) {
        gdprConsent = consent;
    }

    public static void setCCPAFlag(Context context, boolean allowed) {
        ccpaAllowed = allowed;
    }

    /**
     * The application context once the SDK is started; the stand-in's banners are made with it.
     */
    public static Context getApplicationContext() {
        return appContext;
    }
}
