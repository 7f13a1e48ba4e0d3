package com.velvovik.exchange.sdk.interstitial.viewModel;

import android.content.Context;
import android.view.View;

import com.velvovik.exchange.sdk.interstitial.InterstitialEvents;
import com.velvovik.exchange.sdk.interstitial.InterstitialView;
import com.velvovik.exchange.sdk.utils.VideoVolume;
import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;
import com.velvovik.exchange.sdk.vpaid.VastVideoPlayer;
import com.velvovik.exchange.sdk.vpaid.VpaidContainer;
import com.velvovik.exchange.sdk.vpaid.enums.VolumeMode;

/**
 * The logic of a VAST video's screen: the video starts once it can play while the screen is in
 * front, and its start is the ad's show. A tap opens the click-through in the in-app browser, the
 * close control is offered when the video ends, and a skip or a playback error closes the screen.
 */
public class VideoViewModel extends BaseViewModel implements VastVideoPlayer.Listener {

    private VastVideoPlayer player;

    public VideoViewModel(Context context, String pid, int adType, long adId,
                          InterstitialView interstitialView, String forceWinner) {
        super(context, pid, adType, adId, interstitialView, forceWinner);
        // Called here so adResponse is read before createView.
        initialize();
    }

    /**
     * Null for an ad without a loaded VAST response.
     */
    @Override
    public View createView() {
        if (adResponse == null || adResponse.getVast() == null) return null;
        VpaidContainer container = new VpaidContainer(context);
        player = new VastVideoPlayer(context, adResponse.getVast(), this);
        player.setContainer(container);
        // Mute follows the volume resolved for this ad.
        player.setMuted(VideoVolume.resolveVolume(adResponse, true) == VolumeMode.MUTED);
        // Loading starts here; playback waits for onAdLoaded.
        player.initAd();
        return container;
    }

    @Override
    public Boolean isAdReady() {
        return player != null;
    }

    @Override
    public void onAdLoaded() {
        // A load that ends while the screen is paused does not start playback.
        if (!isPaused()) player.startAd();
    }

    @Override
    public void onAdStarted() {
        // SHOW follows the video's start, not the screen's, so the display timeout starts with
        // playback.
        trackEvent(InterstitialEvents.Event.SHOW);
    }

    /**
     * The player pauses and resumes with the screen, which needs nothing more.
     */
    @Override
    public void onAdPaused() {
    }

    @Override
    public void onAdResumed() {
    }

    @Override
    public void onAdCompleted() {
        onEnded();
    }

    @Override
    public void onEnded() {
        // A delay of 0 offers the close control at once.
        interstitialView.setCloseDelay(0);
    }

    @Override
    public void onAdError() {
        // Sent before closing starts, so the presenter hears ERROR ahead of the DISMISS that
        // onDestroy sends.
        trackEvent(InterstitialEvents.Event.ERROR);
        closeAd();
    }

    @Override
    public void onAdSkipped() {
        trackEvent(InterstitialEvents.Event.PLAYABLE_SKIP_CLICK);
        closeAd();
    }

    @Override
    public void onAdClicked(String clickThrough) {
        trackEvent(InterstitialEvents.Event.CLICK);
        openLink(clickThrough);
    }

    @Override
    public void onSkipClicked() {
        player.skipAd();
    }

    /**
     * The player offers its own skip control once the skip offset has passed.
     */
    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public void onDismiss() {
        trackEvent(InterstitialEvents.Event.DISMISS);
        interstitialView.onDismissed();
    }

    @Override
    public void onDetach() {
        // Null when createView returned early for an ad without VAST.
        if (player != null) player.destroy();
    }

    @Override
    public void onResumeAd() {
        if (player != null) player.resumeAd();
    }

    @Override
    public void onPauseAd() {
        if (player != null) player.pauseAd();
    }

    @Override
    public void addWatermark(View view) {
        if (player != null) player.addFriendlyObstruction(view, ObstructionReason.OTHER, "Watermark");
    }
}
