package com.velvovik.exchange.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.velvovik.exchange.sdk.interstitial.viewModel.BaseViewModel;
import com.velvovik.exchange.sdk.interstitial.viewModel.InterstitialViewModel;
import com.velvovik.exchange.sdk.views.InterstitialContentView;

/**
 * The screen of an HTML/MRAID interstitial: its creative in an InterstitialContentView with a
 * close control. The ad is taken by its id from AdCache, where its presenter put it.
 */
public class InterstitialActivity extends Activity implements InterstitialContentView.EventListener {

    private static final String EXTRA_AD_ID = "casx_broadcastId";
    private static final String EXTRA_CLOSE_DELAY = "casx_closeDelay";

    private InterstitialContentView contentView;
    private BaseViewModel viewModel;

    public static Intent createIntent(Context context, long adId, int closeDelaySeconds) {
        return new Intent(context, InterstitialActivity.class)
                .putExtra(EXTRA_AD_ID, adId)
                .putExtra(EXTRA_CLOSE_DELAY, closeDelaySeconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long adId = getIntent().getLongExtra(EXTRA_AD_ID, 0);
        contentView = new InterstitialContentView(this);
        contentView.setEventListener(this);
        setContentView(contentView);
        viewModel = new InterstitialViewModel(this, Long.toString(adId), 0, adId, contentView, null);
        View adView = viewModel.createView();
        if (adView == null) {
            // An ad without a creative fails to show, and its screen closes without a dismiss.
            viewModel.failToShow();
            viewModel = null;
            finish();
            return;
        }
        contentView.addMainView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.setCloseDelay(getIntent().getIntExtra(EXTRA_CLOSE_DELAY, 0));
        contentView.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel == null) return;
        viewModel.onResume();
        contentView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewModel == null) return;
        viewModel.onPause();
        contentView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel == null) return;
        viewModel.onDismiss();
        viewModel.onDetach();
    }

    @Override
    public void onClose() {
        finish();
    }
}
