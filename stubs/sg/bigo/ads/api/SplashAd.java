// Stand-in for the Bigo SDK: a plain local replacement for the tests and the example, not the real SDK.
package sg.bigo.ads.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A splash ad: shown as a full-screen view over the activity, with the app's name and a Skip
 * button. It reports the impression once shown, a click on the ad and the finish when skipped.
 */
public final class SplashAd implements Ad {

    private final String appName;
    private SplashAdInteractionListener listener;
    private ViewGroup container;
    private FrameLayout view;

    SplashAd(String appName) {
        this.appName = appName;
    }

    public void setAdInteractionListener(SplashAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        container = activity.findViewById(android.R.id.content);
        view = new FrameLayout(activity);
        TextView ad = new TextView(activity);
        ad.setText(appName != null ? "Ad - " + appName : "Ad");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(32);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0x00, 0x79, 0x6B));
        ad.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
        view.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button skip = new Button(activity);
        skip.setText("Skip");
        skip.setOnClickListener(v -> {
            destroy();
            if (listener != null) listener.onAdFinished();
        });
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && view != null) listener.onAdImpression();
        });
    }

    @Override
    public void destroy() {
        if (container != null && view != null) container.removeView(view);
        view = null;
        container = null;
    }
}
