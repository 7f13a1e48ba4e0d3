// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.ogury.ad.common.OguryMediation;

/**
 * A banner: after a load it shows a solid view with the word "Ad" at the ad size, and reports the
 * impression once it is attached to a window.
 */
public class OguryBannerAdView extends FrameLayout {

    private final String adUnitId;
    private final OguryBannerAdSize size;
    private final OguryMediation mediation;
    private volatile OguryBannerAdViewListener listener;
    private TextView content;
    private boolean impression;

    public OguryBannerAdView(Context context, String adUnitId, OguryBannerAdSize size,
                             OguryMediation mediation) {
        super(context);
        this.adUnitId = adUnitId;
        this.size = size;
        this.mediation = mediation;
    }

    public void setListener(OguryBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void load(String bid) {
        AdLoads.MAIN.post(() -> {
            OguryAdError error = AdLoads.loadError(adUnitId);
            if (error == null) {
                showContent();
            }
            OguryBannerAdViewListener listener = this.listener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onAdLoaded(this);
                if (isAttachedToWindow()) {
                    reportImpression();
                }
            } else {
                listener.onAdError(this, error);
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
            AdLoads.MAIN.post(this::reportImpression);
        }
    }

    private void showContent() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        content = new TextView(getContext());
        content.setText("Ad");
        content.setTextColor(Color.WHITE);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        content.setOnClickListener(v -> {
            OguryBannerAdViewListener listener = this.listener;
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
        addView(content, new LayoutParams(Math.round(size.width * density),
                Math.round(size.height * density), Gravity.CENTER));
        impression = false;
    }

    private void reportImpression() {
        OguryBannerAdViewListener listener = this.listener;
        if (!impression && listener != null) {
            impression = true;
            listener.onAdImpression(this);
        }
    }
}
