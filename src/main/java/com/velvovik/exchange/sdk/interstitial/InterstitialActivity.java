/*
 * Shows a cached exchange ad full screen and drives its view model through the activity's
 * lifecycle. createIntent packs the ad id and the close delay; onCreate reads the ad from AdCache
 * by that id, picks the video or the HTML view model, and either shows the built view or reports
 * failure and finishes. Pause and resume go to both the view model and the content view, and the
 * close control finishes the activity, whose onDestroy sends the dismiss and detaches the view
 * model. Every lifecycle step is skipped once the view model is null.
 */
package com.velvovik.exchange.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.velvovik.exchange.sdk.interstitial.viewModel.BaseViewModel;
import com.velvovik.exchange.sdk.interstitial.viewModel.InterstitialViewModel;
import com.velvovik.exchange.sdk.interstitial.viewModel.VideoViewModel;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.utils.AdCache;
import com.velvovik.exchange.sdk.utils.ContentUtils;
import com.velvovik.exchange.sdk.views.InterstitialContentView;

/**
 * The screen of an interstitial: its HTML/MRAID creative or VAST video in an
 * InterstitialContentView with a close control, offered after the close delay for a creative and
 * when the video ends. The ad is taken by its id from AdCache, where its presenter put it.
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
        // A missing extra reads as 0.
        long adId = getIntent().getLongExtra(EXTRA_AD_ID, 0);
        contentView = new InterstitialContentView(this);
        contentView.setEventListener(this);
        setContentView(contentView);
        AdResponse ad = AdCache.get(Long.toString(adId));
        // A missing ad is treated as non-video.
        boolean video = ad != null && ContentUtils.isVideoContent(ad);
        // The string id is the AdCache key and the long id tags the broadcasts; both come from the
        // same extra, so they always match.
        viewModel = video ? new VideoViewModel(this, Long.toString(adId), 0, adId, contentView, null)
                : new InterstitialViewModel(this, Long.toString(adId), 0, adId, contentView, null);
        View adView = viewModel.createView();
        if (adView == null) {
            // An ad without a creative fails to show, and its screen closes without a dismiss.
            viewModel.failToShow();
            // Lifecycle callbacks that still arrive, including onDestroy after finish, return
            // early once the view model is null.
            viewModel = null;
            finish();
            return;
        }
        contentView.addMainView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A video gets no close delay here; its close control is offered when playback ends.
        if (!video) contentView.setCloseDelay(getIntent().getIntExtra(EXTRA_CLOSE_DELAY, 0));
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
        // The dismiss is sent from onDestroy, so it follows every close that reaches this point,
        // whether by the close control or otherwise; onDetach then releases the ad's resources.
        viewModel.onDismiss();
        viewModel.onDetach();
    }

    @Override
    public void onClose() {
        // Finishing leads to onDestroy, which sends the dismiss.
        finish();
    }
}
