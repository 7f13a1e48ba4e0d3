// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.inner.c;

import android.os.Handler;
import android.os.Looper;
import com.talmevex.adsdk.Talmevex;
import com.talmevex.adsdk.api.base.Ad;
import com.talmevex.adsdk.api.base.AdListener;
import com.talmevex.adsdk.api.base.AdLoadCallback;
import java.util.function.Function;

/**
 * Base of the stand-in's ads: the placement, and the events reported to the ad's listener.
 */
public abstract class AdObject implements Ad {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String placementId;
    protected volatile AdListener listener;
    protected boolean impressed;

    protected AdObject(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Answers a load on the main thread: with the SDK started, a placement id of letters, digits,
     * '_' and '-' loads the ad that create makes, any other gets no fill.
     */
    public static void load(String placementId, AdLoadCallback callback,
                            Function<String, AdObject> create) {
        MAIN.post(() -> {
            if (!Talmevex.isInitialized()) {
                callback.onAdLoadFailed(1, "The SDK is not initialized");
            } else if (placementId == null || !placementId.matches("[A-Za-z0-9_-]+")) {
                callback.onAdLoadFailed(AdLoadCallback.NO_FILL,
                        "No ad for the placement '" + placementId + "'");
            } else {
                callback.onAdLoaded(create.apply(placementId));
            }
        });
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        listener = null;
    }

    /**
     * Reported once, the first time the ad is seen.
     */
    public void reportImpression() {
        AdListener listener = this.listener;
        if (!impressed && listener != null) {
            listener.onAdShow(this);
        }
        impressed = true;
    }

    public void reportClick() {
        AdListener listener = this.listener;
        if (listener != null) {
            listener.onAdClick(this);
        }
    }

    public void reportClose() {
        AdListener listener = this.listener;
        if (listener != null) {
            listener.onAdClose(this);
        }
    }
}
