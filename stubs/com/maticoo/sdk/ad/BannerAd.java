// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.zmaticoo.sdk.flow.model.ComponentError;
import java.util.Map;

/**
 * A banner: after a load it fills its layout with a solid view with the word "Ad", and reports the
 * impression once it is attached to a window.
 */
public class BannerAd extends FrameLayout {

    private final String placementId;
    private volatile AdListener listener;
    private Map<String, Object> localExtra;
    private TextView content;
    private boolean impression;

    public BannerAd(Context context, String placementId) {
        super(context);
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
            if (error == null) {
                showContent();
            }
            AdListener listener = this.listener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onAdLoaded();
                if (isAttachedToWindow()) {
                    reportImpression();
                }
            } else {
                listener.onAdLoadFailed(error);
            }
        });
    }

    public void destroy() {
        removeAllViews();
        content = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (content != null) {
            // Counted once the view has been laid out on screen, not while it is being attached.
            Loads.MAIN.post(this::reportImpression);
        }
    }

    private void showContent() {
        removeAllViews();
        content = new TextView(getContext());
        content.setText("Ad");
        content.setTextColor(Color.WHITE);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
        content.setOnClickListener(v -> {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        impression = false;
    }

    private void reportImpression() {
        AdListener listener = this.listener;
        if (!impression && listener != null) {
            impression = true;
            listener.onAdDisplayed();
        }
    }
}
