package com.velvovik.exchange.sdk.rewarded.viewModel;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.exchange.sdk.interstitial.InterstitialView;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.mraid.MraidBaseView;
import com.velvovik.exchange.sdk.mraid.model.MraidAdConfig;
import com.velvovik.exchange.sdk.rewarded.RewardedAdListener;
import com.velvovik.exchange.sdk.rewarded.RewardedEvent;
import com.velvovik.exchange.sdk.utils.AdCache;
import com.velvovik.exchange.sdk.utils.AdEventLog;
import com.velvovik.exchange.sdk.utils.AdTimer;
import com.velvovik.exchange.sdk.utils.EventTracker;
import com.velvovik.exchange.sdk.utils.IntentOpener;

/**
 * The logic of a rewarded ad, from its load to the close of its screen. Once the ad is on screen
 * its display time runs; when it is over the creative opens: the user earns the reward and the
 * close control is offered.
 */
public abstract class RewardedViewModel implements MraidBaseView.CloseLayoutListener {

    protected final Context context;
    protected final RewardedAdListener rewardedListener;
    private final String requestCode;

    protected AdResponse adResponse;
    protected MraidAdConfig mraidAdConfig;
    protected boolean opened = false;
    /**
     * Reported when the creative opens, and when it comes back.
     */
    protected final RewardedEvent.EventType openEvent = RewardedEvent.EventType.REWARD;
    /**
     * Reporting OPEN also starts the display timer in trackEvent.
     */
    protected final RewardedEvent.EventType resumeEvent = RewardedEvent.EventType.OPEN;
    protected AdTimer timer;
    protected AdEventLog actionTracker;
    protected AdEventLog tracker;
    protected EventTracker eventLogger;
    private InterstitialView container;
    private boolean dismissed = false;

    /**
     * The ad is the one AdCache holds under uniqueRequestCode.
     */
    public RewardedViewModel(Context context, String placementId, int type, long elapsedTime,
                             RewardedAdListener rewardedListener, String uniqueRequestCode) {
        this.context = context;
        this.rewardedListener = rewardedListener;
        this.requestCode = uniqueRequestCode;
    }

    protected void initialize() {
        // Null when nothing is cached under the code; the event tracker then gets no sdk_event
        // URLs.
        adResponse = AdCache.get(requestCode);
        timer = new AdTimer();
        actionTracker = new AdEventLog(requestCode);
        tracker = new AdEventLog(requestCode);
        eventLogger = new EventTracker(null, requestCode,
                adResponse != null ? adResponse.getTrackers("sdk_event") : null, null, null);
    }

    /**
     * Shows the ad in the container; its close control waits for the reward.
     */
    public void attach(InterstitialView container) {
        this.container = container;
        // The close control reappears only when onDisplayTimeOver sets its delay to 0.
        container.close();
    }

    /**
     * The ad's screen has closed.
     */
    public void detach() {
        // Set first, so isDismissed is already true during onAdClosed and onDestroy.
        dismissed = true;
        // The timer is the only path to open and the reward here, so it is stopped before the
        // close is reported.
        timer.stop();
        onAdClosed();
        onDestroy();
    }

    protected void markLoaded() {
        rewardedListener.onLoaded();
    }

    protected void trackEvent(RewardedEvent.EventType event) {
        if (event == RewardedEvent.EventType.OPEN) {
            // Each OPEN restarts the display timer with the ad's timeout; mraidAdConfig must be
            // set before the ad is reported on screen.
            timer.start(mraidAdConfig.getTimeout(), this::onDisplayTimeOver);
        }
        rewardedListener.onEvent(event);
    }

    private void onDisplayTimeOver() {
        open();
        // container is null before attach; in that case only the reward and the timeout listener
        // apply.
        if (container != null) container.setCloseDelay(0);
        if (mraidAdConfig.getListener() != null) mraidAdConfig.getListener().onTimeout();
    }

    /**
     * Opens the click-through URL in the in-app browser.
     */
    protected void openLink(String url) {
        new IntentOpener(context).openInBrowserActivity(Uri.parse(url));
    }

    /**
     * The view the ad is shown in.
     */
    protected ViewGroup getContainerView() {
        // The cast requires InterstitialView to be a ViewGroup; the result is null before attach.
        return (ViewGroup) container;
    }

    protected boolean isDismissed() {
        return dismissed;
    }

    public abstract View createAdView();

    public abstract boolean isAdReady();

    public abstract void open();

    public abstract void onDestroy();

    public abstract void onResume();

    public abstract void onBackPressed();

    public abstract void pauseAd();

    public abstract void addWatermark(View view);

    public abstract void onAdClosed();
}
