// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.ad;

import android.content.Context;
import com.zmaticoo.sdk.flow.components.AdActivity;
import com.zmaticoo.sdk.flow.model.ComponentError;
import java.util.Map;

/**
 * A full-screen rewarded ad. A load answers on the main thread; showAd opens AdActivity, and an ad
 * that was shown grants its reward before it reports the close.
 */
public class RewardedAd {

    private final Context context;
    private final String placementId;
    private volatile RewardedAdListener listener;
    private volatile boolean ready;
    private volatile String requestId;
    private Map<String, Object> localExtra;

    public RewardedAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(RewardedAdListener listener) {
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
            RewardedAdListener listener = this.listener;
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
                RewardedAdListener listener = RewardedAd.this.listener;
                if (!impression && listener != null) {
                    listener.onAdDisplayed();
                }
                impression = true;
            }

            @Override
            public void onClicked() {
                RewardedAdListener listener = RewardedAd.this.listener;
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onClosed() {
                RewardedAdListener listener = RewardedAd.this.listener;
                if (listener == null) {
                    return;
                }
                if (impression) {
                    listener.onUserRewarded();
                }
                listener.onAdClosed();
            }
        });
    }
}
