// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.banner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.talmevex.adsdk.Talmevex;
import com.talmevex.adsdk.inner.c.AdObject;

/**
 * A banner: a solid view with the word "Ad", which reports the impression once it is attached to
 * a window. Made on the main thread, when the load answers.
 */
public final class BannerAd extends AdObject {

    private final TextView adView;

    public BannerAd(String placementId) {
        super(placementId);
        adView = new TextView(Talmevex.getApplicationContext());
        adView.setText("Ad");
        adView.setTextColor(Color.WHITE);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
        adView.setOnClickListener(v -> reportClick());
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                reportImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public View getAdView() {
        return adView;
    }
}
