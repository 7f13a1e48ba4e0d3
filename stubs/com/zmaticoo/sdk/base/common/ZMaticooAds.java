// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.zmaticoo.sdk.base.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import com.maticoo.sdk.InitConfiguration;
import com.maticoo.sdk.core.InitCallback;
import com.zmaticoo.sdk.flow.model.ComponentError;
import java.nio.charset.StandardCharsets;

public final class ZMaticooAds {

    private static final String SDK_VERSION = "2.0.7.1";

    private static volatile InitConfiguration config;

    private ZMaticooAds() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static boolean isSdkInitialized() {
        return config != null;
    }

    /**
     * Called by MaticooAds.init; the SDK counts as initialized once the success is reported.
     */
    public static void init(InitConfiguration configuration, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String key = configuration.getAppKey();
            if (key == null || key.isEmpty() || !key.chars().allMatch(Character::isLetterOrDigit)) {
                callback.onError(new ComponentError(1001, "Invalid app key"));
                return;
            }
            config = configuration;
            callback.onSuccess();
        });
    }

    /**
     * A token made of the app key, the placement and the time, Base64-encoded; null while the SDK
     * is not initialized.
     */
    public static String getBiddingToken(String placementId, long timestamp) {
        InitConfiguration config = ZMaticooAds.config;
        if (config == null) {
            return null;
        }
        String data = "{\"app_key\":\"" + config.getAppKey() + "\",\"placement_id\":\"" + placementId
                + "\",\"ts\":" + timestamp + "}";
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
