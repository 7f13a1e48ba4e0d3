// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.engine.activityimpl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.talmevex.adsdk.api.base.ContainerActivity;
import com.talmevex.adsdk.inner.c.AdObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One full-screen ad in ContainerActivity: a solid view with the word "Ad" and a Close button.
 * The ad is looked up by the id in the intent.
 */
public final class FullScreenActivityImpl extends AbstractActivityImpl {

    private static final String EXTRA_AD_ID = "talmevex_ad_id";
    private static final Map<String, AdObject> ADS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private AdObject ad;

    public FullScreenActivityImpl(Activity activity) {
        super(activity);
    }

    public static void show(Activity activity, AdObject ad) {
        String id = String.valueOf(NEXT_ID.incrementAndGet());
        ADS.put(id, ad);
        activity.startActivity(ContainerActivity.createLaunchIntent(activity,
                FullScreenActivityImpl.class).putExtra(EXTRA_AD_ID, id));
    }

    @Override
    public void onCreate() {
        AdObject ad = ADS.remove(String.valueOf(activity.getIntent().getStringExtra(EXTRA_AD_ID)));
        if (ad == null) {
            activity.finish();
            return;
        }
        this.ad = ad;
        FrameLayout root = new FrameLayout(activity);
        TextView content = new TextView(activity);
        content.setText("Ad");
        content.setTextColor(Color.WHITE);
        content.setTextSize(48);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
        content.setOnClickListener(v -> ad.reportClick());
        root.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> activity.finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.setContentView(root);
    }

    @Override
    public void onResume() {
        if (ad != null) {
            ad.reportImpression();
        }
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    /**
     * The ad is closed once, when the activity finishes.
     */
    @Override
    public void onFinish() {
        AdObject closed = ad;
        ad = null;
        if (closed != null) {
            closed.reportClose();
        }
    }
}
