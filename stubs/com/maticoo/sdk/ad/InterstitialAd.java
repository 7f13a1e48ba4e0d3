// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.ad;

import android.content.Context;
import com.zmaticoo.sdk.flow.components.AdActivity;
import com.zmaticoo.sdk.flow.model.ComponentError;
import java.util.Map;

/**
 * A full-screen interstitial ad. A load answers on the main thread; showAd opens AdActivity, which
 * reports the impression, clicks and the close.
 */
public class InterstitialAd {

    private final Context context;
    private final String placementId;
    private volatile ScreenAdListener listener;
    private volatile boolean ready;
    private volatile String requestId;
    private Map<String, Object> localExtra;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ScreenAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Loads the ad of the placement, or the one a bid won when its request id is given.
     */
    public void loadAd(String bidRequestId, Map<String, Object> localExtra) {
        this.localExtra = localExtra;
        Loads.MAIN.post(() -> {
            ComponentError error = Loads.loadError(placementId);
            ready = error == null;
            requestId = bidRequestId;
            ScreenAdListener listener = this.listener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onAdLoaded();
            } else {
                listener.onAdLoadFailed(error);
            }
        });
    }

    public void showAd() {
        ready = false;
        Loads.show(context, requestId, new AdActivity.Presentation() {
            private boolean impression;

            @Override
            public void onShown() {
                ScreenAdListener listener = InterstitialAd.this.listener;
                if (!impression && listener != null) {
                    listener.onAdDisplayed();
                }
                impression = true;
            }

            @Override
            public void onClicked() {
                ScreenAdListener listener = InterstitialAd.this.listener;
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onClosed() {
                ScreenAdListener listener = InterstitialAd.this.listener;
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
