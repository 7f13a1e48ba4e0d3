// Stand-in for the Bigo SDK: a plain local replacement for the tests and the example, not the real SDK.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import sg.bigo.ads.api.AdConfig;

/**
 * Starts the SDK: it keeps the app context and reports on the main thread.
 */
public final class BigoAdSdk {

    public interface InitListener {
        void onInitialized();
    }

    private static volatile Context appContext;

    private BigoAdSdk() {
    }

    public static void initialize(Context context, AdConfig adConfig, InitListener listener) {
        appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(listener::onInitialized);
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    /**
     * The token a bid request carries for this SDK: its version, the app and the time, in Base64;
     * null before the SDK is started.
     */
    public static String getBidderToken() {
        Context context = appContext;
        if (context == null) return null;
        String token = "{\"sdk\":\"" + getSDKVersionName() + "\",\"app\":\"" + context.getPackageName()
                + "\",\"ts\":" + System.currentTimeMillis() + "}";
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getSDKVersionName() {
        return "6.1.0";
    }
}
