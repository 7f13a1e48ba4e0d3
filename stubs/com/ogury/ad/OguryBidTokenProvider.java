// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.ad;

import android.content.Context;
import android.util.Base64;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;
import java.nio.charset.StandardCharsets;

public final class OguryBidTokenProvider {

    private OguryBidTokenProvider() {
    }

    /**
     * Answers on the main thread with a token made of the app's package, the SDK version and the
     * time, Base64-encoded; fails while the SDK is not started.
     */
    public static void getBidToken(Context context, OguryBidTokenListener listener) {
        AdLoads.MAIN.post(() -> {
            if (Ogury.getApplicationContext() == null) {
                listener.onBidTokenGenerationFailed(
                        new OguryError(AdLoads.NOT_STARTED, "The SDK is not started"));
                return;
            }
            String data = "{\"package\":\"" + context.getPackageName()
                    + "\",\"sdk\":\"" + Ogury.getSdkVersion()
                    + "\",\"ts\":" + System.currentTimeMillis() + "}";
            listener.onBidTokenGenerated(
                    Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        });
    }
}
