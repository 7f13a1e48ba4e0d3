/*
 * Finds its RewardedAd through the request code in the intent extra and removes it from the static
 * map, so each map entry is used at most once. The screen links itself to the ad and places the
 * view model's ad view in an InterstitialContentView. It forwards resume and back presses to the
 * view model. On destroy it unlinks itself, then pauses and detaches the view model, and the
 * content view's onClose finishes it.
 */
package com.velvovik.exchange.sdk.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.velvovik.exchange.sdk.views.InterstitialContentView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The screen of a rewarded ad, shown by its RewardedAd.
 */
public class RewardedActivity extends Activity implements InterstitialContentView.EventListener {

    private static final String EXTRA_REQUEST_CODE = "casx_requestCode";

    /**
     * The ads being shown, by request code.
     */
    static final Map<String, RewardedAd> ads = new ConcurrentHashMap<>();

    private RewardedAd ad;

    static Intent createIntent(Context context, String requestCode) {
        return new Intent(context, RewardedActivity.class).putExtra(EXTRA_REQUEST_CODE, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String requestCode = getIntent().getStringExtra(EXTRA_REQUEST_CODE);
        // The entry is removed rather than read, so a screen recreated from the same intent finds
        // nothing and closes.
        ad = requestCode == null ? null : ads.remove(requestCode);
        // Leaving ad null turns onResume, onBackPressed and onDestroy into no-ops for this screen.
        if (ad == null || ad.viewModel == null) {
            ad = null;
            finish();
            return;
        }
        ad.activity = this;
        InterstitialContentView contentView = new InterstitialContentView(this);
        contentView.setEventListener(this);
        setContentView(contentView);
        // The view model gets its container before it makes the ad view.
        ad.viewModel.attach(contentView);
        View adView = ad.viewModel.createAdView();
        if (adView == null) {
            // An ad without a creative fails to show, and its screen closes without a dismiss.
            ad.activity = null;
            ad.onEvent(RewardedEvent.EventType.ERROR);
            ad = null;
            finish();
            return;
        }
        contentView.addMainView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null) ad.viewModel.onResume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the screen by itself; only the view model
        // reacts.
        if (ad != null) ad.viewModel.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.activity = null;
            // Pausing the ad also releases its view, so it is done only when the screen goes.
            ad.viewModel.pauseAd();
            ad.viewModel.detach();
        }
    }

    @Override
    public void onClose() {
        // Finishing leads to onDestroy, which detaches the view model.
        finish();
    }
}
