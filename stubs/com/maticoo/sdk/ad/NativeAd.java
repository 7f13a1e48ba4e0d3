// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.ad;

import android.content.Context;
import android.view.View;
import com.zmaticoo.sdk.flow.model.ComponentError;
import java.util.List;
import java.util.Map;

/**
 * A native ad: after a load it gives its texts; the app's view registered for it reports the
 * impression once it is attached to a window, and clicks on the given views.
 */
public class NativeAd {

    private final String placementId;
    private volatile AdListener listener;
    private Map<String, Object> localExtra;
    private boolean impression;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the ad of the placement, or the one a bid won when its request id is given.
     */
    public void loadAd(String bidRequestId, Map<String, Object> localExtra) {
        this.localExtra = localExtra;
        Loads.MAIN.post(() -> {
            ComponentError error = Loads.loadError(placementId);
            AdListener listener = this.listener;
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

    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return "Native ad of placement " + placementId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public void registerView(View view, List<View> clickViews) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> {
                AdListener listener = this.listener;
                if (listener != null) {
                    listener.onAdClicked();
                }
            });
        }
        if (view.isAttachedToWindow()) {
            Loads.MAIN.post(this::reportImpression);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    Loads.MAIN.post(NativeAd.this::reportImpression);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void reportImpression() {
        AdListener listener = this.listener;
        if (!impression && listener != null) {
            impression = true;
            listener.onAdDisplayed();
        }
    }
}
