// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.zmaticoo.sdk.flow.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows one full-screen ad: a solid view with the word "Ad" (and, for an ad won by a bid, the
 * bid's request id) and a Close button. The ad it serves is looked up in a static registry by the
 * id in the intent.
 */
public class AdActivity extends Activity {

    /**
     * What the activity reports back to the ad it shows.
     */
    public interface Presentation {
        void onShown();

        void onClicked();

        void onClosed();
    }

    public static final String EXTRA_AD_ID = "com.zmaticoo.sdk.AD_ID";
    public static final String EXTRA_REQUEST_ID = "com.zmaticoo.sdk.REQUEST_ID";

    private static final Map<String, Presentation> ADS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private String adId;
    private Presentation presentation;

    /**
     * Keeps the ad until its activity finishes; returns the id to put in the intent.
     */
    public static String register(Presentation presentation) {
        String id = "maticoo-ad-" + NEXT_ID.incrementAndGet();
        ADS.put(id, presentation);
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adId = getIntent().getStringExtra(EXTRA_AD_ID);
        presentation = adId != null ? ADS.get(adId) : null;
        if (presentation == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);

        TextView adView = new TextView(this);
        String requestId = getIntent().getStringExtra(EXTRA_REQUEST_ID);
        adView.setText(requestId == null ? "Ad" : "Ad " + requestId);
        adView.setTextColor(Color.WHITE);
        adView.setTextSize(48);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        adView.setOnClickListener(v -> {
            if (presentation != null) {
                presentation.onClicked();
            }
        });
        root.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presentation != null) {
            presentation.onShown();
        }
    }

    /**
     * The ad is closed once, when its activity finishes (the Close button, back, or the app).
     */
    @Override
    public void finish() {
        super.finish();
        Presentation closed = presentation;
        presentation = null;
        if (closed != null) {
            ADS.remove(adId);
            closed.onClosed();
        }
    }
}
