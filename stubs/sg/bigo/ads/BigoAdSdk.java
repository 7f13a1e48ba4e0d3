// Stand-in for the Bigo SDK: a plain local replacement for the tests and the example, not the real SDK.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

    public static String getSDKVersionName() {
        return "6.1.0";
    }
}
