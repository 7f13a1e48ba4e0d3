/*
 * Takes one VAST media file through setContainer, initAd, onPrepared and startAd, then pause and
 * resume, and then skip, completion or error, ending with destroy. setContainer has to run before
 * onPrepared, which sizes the surface to the container and registers the countdown and skip
 * control as friendly obstructions. A 250 ms progress task on the main looper updates the
 * countdown, reveals the skip control and fires the quartile events; pause, stop, completion,
 * error and destroy each remove it. The prepared, started and completed flags decide which calls
 * have any effect, so early or repeated calls do nothing.
 */
package com.velvovik.exchange.sdk.vpaid;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velvovik.exchange.sdk.AbstractTracker;
import com.velvovik.exchange.sdk.CountdownType;
import com.velvovik.exchange.sdk.ExchangeSdk;
import com.velvovik.exchange.sdk.models.AdSettings;
import com.velvovik.exchange.sdk.utils.DensityUtils;
import com.velvovik.exchange.sdk.utils.Logger;
import com.velvovik.exchange.sdk.viewability.VideoViewabilitySession;
import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;
import com.velvovik.exchange.sdk.vpaid.helpers.TrackingHelper;
import com.velvovik.exchange.sdk.vpaid.protocol.VpaidEventListener;
import com.velvovik.exchange.sdk.vpaid.response.AdResponse;
import com.velvovik.exchange.sdk.vpaid.utils.NativeCallback;
import com.velvovik.exchange.sdk.vpaid.widget.CountDownView;
import com.velvovik.exchange.sdk.vpaid.widget.CountDownViewFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Plays the media file of a VAST ad with MediaPlayer in its container, with a countdown (to the
 * skip offset, or to the end of an ad that cannot be skipped) and the skip control once the offset
 * has passed. It calls the ad's tracking URLs (impression, start, quartiles, complete, skip,
 * pause, resume, mute, unmute, click) with their macros replaced, and measures the ad in an OM
 * video session from its media being loaded until the player is destroyed.
 */
public class VastVideoPlayer extends AbstractTracker implements VpaidPlayer,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        SurfaceHolder.Callback {

    /**
     * The ad's events for the screen that shows it.
     */
    public interface Listener extends VpaidEventListener {
        /**
         * Sent after the skip trackers have fired and playback has stopped.
         */
        void onAdSkipped();

        /**
         * Gets the click-through URL after the click trackers have fired.
         */
        void onAdClicked(String clickThrough);
    }

    private static final String TAG = "VastVideoPlayer";
    /**
     * The quartile and skip checks run at this interval, so one of those events can come up to 250
     * ms after its exact time.
     */
    private static final int PROGRESS_INTERVAL_MS = 250;
    /**
     * Tracker event names, in order. The quartiles field indexes the next one to fire.
     */
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    private final Context context;
    private final AdResponse response;
    private final Listener listener;
    private final VideoViewabilitySession viewabilitySession;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks finds every pending post of the progress task.
     */
    private final Runnable progress = this::updateProgress;
    private MediaPlayer mediaPlayer;
    private VpaidContainer container;
    private SurfaceView surfaceView;
    private CountDownView countDown;
    private ImageView skipButton;
    private OnCompleteListener completeListener;
    /**
     * The countdown kind is chosen in setContainer from the value at that time. After that, the
     * flag only decides whether the skip control can appear.
     */
    private boolean skippable;
    private boolean autoStart;
    private boolean looping;
    private boolean muted;
    /**
     * Set in onPrepared. startAd and resumeAd do nothing before it.
     */
    private boolean prepared;
    /**
     * Set by the first startAd. It keeps impressions and start from firing twice, and it gates
     * clicks, skips and pauses.
     */
    private boolean started;
    private boolean completed;
    /**
     * Number of quartile events already fired, from 0 to 3. restartAd does not reset it, so a
     * replay fires no quartiles again.
     */
    private int quartiles;

    public VastVideoPlayer(Context context, AdResponse response, Listener listener) {
        this.context = context;
        this.response = response;
        this.listener = listener;
        // A negative skip offset marks an ad that cannot be skipped. The OM session gets the
        // offset in whole seconds, so 5500 ms gives 5, or null when the ad cannot be skipped.
        skippable = response.getSkipOffset() >= 0;
        viewabilitySession = new VideoViewabilitySession(ExchangeSdk.getViewability(),
                skippable ? response.getSkipOffset() / 1000 : null);
    }

    /**
     * Shows the video in the container, with the countdown at its corner and the skip control,
     * hidden until the skip offset; a tap elsewhere opens the ad's click-through.
     */
    @Override
    public void setContainer(VpaidContainer container) {
        this.container = container;
        surfaceView = new SurfaceView(context);
        // The surface is connected to the player when the surface is created. That can happen
        // before initAd, which is why surfaceCreated checks for a player.
        surfaceView.getHolder().addCallback(this);
        container.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // PROGRESS counts down to the skip offset and PIE_CHART counts down to the end of the
        // video, matching the targets in updateProgress.
        countDown = new CountDownViewFactory().createView(context,
                skippable ? CountdownType.PROGRESS : CountdownType.PIE_CHART, container);
        container.addView(countDown);

        skipButton = new ImageView(context);
        skipButton.setImageResource(ExchangeSdk.getSkipIconRes());
        skipButton.setContentDescription("Skip");
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(v -> skipAd());
        int margin = (int) DensityUtils.dpToPx(16, context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.setMargins(margin, margin, margin, (int) DensityUtils.dpToPx(40, context));
        container.addView(skipButton, params);

        // Taps on the container count as clicks; click ignores them before start or when there is
        // no click-through.
        container.setOnClickListener(v -> click());
    }

    /**
     * Prepares the media file; the listener hears onAdLoaded once it can play.
     */
    @Override
    public void initAd() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Looping and mute values set before initAd are applied to the new player here.
        mediaPlayer.setLooping(looping);
        applyVolume();
        try {
            mediaPlayer.setDataSource(response.getMediaUrl());
            // Preparation is asynchronous: success arrives in onPrepared and failure in onError.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "The media file cannot be played: " + e.getMessage());
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        // Sizes the surface now that the video's size is known; container must already be set.
        fitVideo(player.getVideoWidth(), player.getVideoHeight());
        // The OM session opens only once the media has loaded, so an ad that fails to prepare
        // never starts one.
        viewabilitySession.startSession(container, Collections.emptyList());
        addFriendlyObstruction(countDown, ObstructionReason.VIDEO_CONTROLS, "Countdown");
        addFriendlyObstruction(skipButton, ObstructionReason.VIDEO_CONTROLS, "Skip");
        viewabilitySession.notifyLoaded();
        listener.onAdLoaded();
        // With autoStart set, the ad plays at once; otherwise the owner calls startAd or resumeAd.
        if (autoStart) startAd();
    }

    /**
     * The first start is the ad's impression.
     */
    @Override
    public void startAd() {
        if (!prepared || started) return;
        started = true;
        mediaPlayer.start();
        fireTrackingUrls(context, response.getImpressions());
        track("start");
        viewabilitySession.notifyImpression();
        // The duration is sent in seconds, so 30500 ms gives 30.5.
        viewabilitySession.sendStart(mediaPlayer.getDuration() / 1000f, muted);
        // post runs the first progress check on the next pass of the looper, not inside this call.
        handler.post(progress);
        listener.onAdStarted();
    }

    @Override
    public void pauseAd() {
        // Only an ad that is actually playing can pause, so a second pause fires no extra tracker.
        if (!started || completed || !mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        handler.removeCallbacks(progress);
        track("pause");
        viewabilitySession.sendPause();
        listener.onAdPaused();
    }

    /**
     * Also starts an ad that was prepared while its screen was away.
     */
    @Override
    public void resumeAd() {
        // An ad that is playing, finished or not yet prepared is left as it is.
        if (!prepared || completed || mediaPlayer.isPlaying()) return;
        if (!started) {
            startAd();
            return;
        }
        mediaPlayer.start();
        handler.post(progress);
        track("resume");
        viewabilitySession.sendResume();
        listener.onAdResumed();
    }

    private void updateProgress() {
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // While the skip control is hidden, the countdown runs to the skip offset. Once the
        // position reaches it, for example 5000 ms against a 5000 ms offset, the countdown gives
        // way to the skip control and is not updated again. An ad that cannot be skipped counts
        // down its whole duration.
        if (skippable && skipButton.getVisibility() != View.VISIBLE) {
            if (position >= response.getSkipOffset()) {
                countDown.setVisibility(View.GONE);
                skipButton.setVisibility(View.VISIBLE);
            } else {
                countDown.updateProgress(position, response.getSkipOffset());
            }
        } else if (!skippable) {
            countDown.updateProgress(position, duration);
        }
        // A loop rather than an if, so a long gap between checks still fires every quartile
        // passed, in order. For a 20000 ms video the thresholds are 5000, 10000 and 15000 ms. The
        // long cast keeps duration times 3 from overflowing.
        while (quartiles < QUARTILES.length && position >= (long) duration * (quartiles + 1) / 4) {
            track(QUARTILES[quartiles]);
            if (quartiles == 0) viewabilitySession.sendFirstQuartile();
            else if (quartiles == 1) viewabilitySession.sendMidpoint();
            else viewabilitySession.sendThirdQuartile();
            quartiles++;
        }
        // The task schedules itself again until pause, stop, completion, error or destroy removes
        // it.
        handler.postDelayed(progress, PROGRESS_INTERVAL_MS);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Once completed, pause, resume and skip are ignored; restartAd clears the flag.
        completed = true;
        handler.removeCallbacks(progress);
        countDown.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        track("complete");
        viewabilitySession.sendComplete();
        listener.onAdCompleted();
        // The owner's OnCompleteListener hears of completion after the VAST listener.
        if (completeListener != null) completeListener.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.error(TAG, "Playback failed: " + what + "/" + extra);
        fail();
        // Returning true tells MediaPlayer the error has been handled, so onCompletion is not
        // called for it.
        return true;
    }

    /**
     * VAST error 405: the media file could not be played.
     */
    private void fail() {
        handler.removeCallbacks(progress);
        // Each error URL is called through TrackingHelper with the error code filled in.
        for (String url : response.getErrors()) {
            TrackingHelper.track(context, url, "405", true);
        }
        listener.onAdError();
    }

    private void click() {
        String clickThrough = response.getClickThrough();
        // Before playback starts, or when there is no click-through URL, a click does nothing and
        // fires no tracker.
        if (!started || clickThrough == null) return;
        fireTrackingUrls(context, response.getClickTrackers());
        viewabilitySession.sendClick();
        listener.onAdClicked(clickThrough);
    }

    @Override
    public void skipAd() {
        // Skipping needs an ad that has started and not yet completed.
        if (!started || completed) return;
        track("skip");
        viewabilitySession.sendSkip();
        // Playback stops before the listener hears of the skip.
        stopAd();
        listener.onAdSkipped();
    }

    @Override
    public void stopAd() {
        handler.removeCallbacks(progress);
        // Only a player that has started is stopped.
        if (started) mediaPlayer.stop();
    }

    @Override
    public void restartAd() {
        // Plays again from 0 without firing the impression or start again. Quartiles that have
        // already fired stay fired.
        if (!started) return;
        completed = false;
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        handler.post(progress);
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(progress);
        // Called whether or not onPrepared started the session.
        viewabilitySession.finishSession();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so that later volume, loop and surface calls skip the released player.
            mediaPlayer = null;
        }
    }

    @Override
    public void setMuted(boolean muted) {
        // Nothing happens when the value does not change. Mute and unmute trackers fire only after
        // start, but the state set before start is kept and applied by initAd.
        if (this.muted == muted) return;
        this.muted = muted;
        applyVolume();
        if (started) {
            track(muted ? "mute" : "unmute");
            viewabilitySession.setMuted(muted);
        }
    }

    @Override
    public void muteAd() {
        setMuted(true);
    }

    @Override
    public void unmuteAd() {
        setMuted(false);
    }

    /**
     * In percent: 0 muted, 100 at the device's volume.
     */
    @Override
    public int getVolume() {
        return muted ? 0 : 100;
    }

    private void applyVolume() {
        if (mediaPlayer != null) mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
    }

    /**
     * Sizes the video to the container, keeping its aspect ratio.
     */
    private void fitVideo(int width, int height) {
        // Skipped when either size is unknown, for example a container not yet laid out; the
        // surface then keeps filling the container.
        if (width <= 0 || height <= 0 || container.getWidth() <= 0 || container.getHeight() <= 0) return;
        // The smaller ratio keeps the whole video inside the container. A 1920x1080 video in a
        // 1080x1920 container scales by 0.5625, to 1080x608.
        float scale = Math.min((float) container.getWidth() / width, (float) container.getHeight() / height);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                Math.round(width * scale), Math.round(height * scale), Gravity.CENTER));
    }

    private void track(String event) {
        fireTrackingUrls(context, response.getTrackers(event));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached only once both the surface and the player exist;
        // surfaceDestroyed detaches it again.
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }

    @Override
    public void addFriendlyObstruction(View view, ObstructionReason reason, String description) {
        viewabilitySession.addFriendlyObstruction(view, reason, description);
    }

    @Override
    public VideoViewabilitySession getViewabilityTracker() {
        return viewabilitySession;
    }

    @Override
    public void setEventListener(OnCompleteListener eventListener) {
        completeListener = eventListener;
    }

    /**
     * Starts the ad as soon as it is prepared, without waiting for startAd.
     */
    @Override
    public void setAutoStart(Boolean autoStart) {
        // A null or false value turns auto-start off.
        this.autoStart = Boolean.TRUE.equals(autoStart);
    }

    @Override
    public void setLoop(Boolean loop) {
        looping = Boolean.TRUE.equals(loop);
        // Applied at once to an existing player. Before initAd the value is kept, and initAd
        // applies it.
        if (mediaPlayer != null) mediaPlayer.setLooping(looping);
    }

    /**
     * Only an ad with a skip offset can be skipped.
     */
    @Override
    public void setSkippable(Boolean skippable) {
        // Passing null or false makes any ad unskippable. The countdown kind chosen in
        // setContainer stays as it was.
        this.skippable = Boolean.TRUE.equals(skippable) && response.getSkipOffset() >= 0;
    }

    @Override
    public void hideAd() {
        // Hides the container and every view in it; playback is not paused.
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * The URLs to call with a VAST error code.
     */
    @Override
    public List getErrors() {
        return response.getErrors();
    }

    @Override
    public AdResponse getResponse() {
        return response;
    }

    // The script side of VPAID creatives: a media file has no script, slot, parameters, creative
    // data or display modes of its own; it always fills its container.

    @Override
    public void loadCreative(String creative) {
    }

    @Override
    public void setAdSlot(String adSlot) {
    }

    @Override
    public void callJavaScript(String callback, NativeCallback nativeCallback) {
    }

    @Override
    public void setAdParameters(String adParameters) {
    }

    @Override
    public void setAdTag(String adTagUrl) {
    }

    @Override
    public void setAdModel(AdSettings adModel) {
    }

    @Override
    public void setCreativeName(String creativeName) {
    }

    @Override
    public void setCreativeData(String creativeData) {
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
    }

    @Override
    public void collapseAd() {
    }

    @Override
    public void expandAd() {
    }

    @Override
    public void notifyAdStopped() {
    }

    @Override
    public void setAdsEnabled(boolean isEnabled) {
    }
}
