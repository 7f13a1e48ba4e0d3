package com.velvovik.exchange.sdk.interstitial.viewModel;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.exchange.sdk.interstitial.BroadcastSender;
import com.velvovik.exchange.sdk.interstitial.InterstitialEvents;
import com.velvovik.exchange.sdk.interstitial.InterstitialView;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.mraid.MraidBaseView;
import com.velvovik.exchange.sdk.mraid.model.MraidAdConfig;
import com.velvovik.exchange.sdk.utils.AdCache;
import com.velvovik.exchange.sdk.utils.AdEventLog;
import com.velvovik.exchange.sdk.utils.AdTimer;
import com.velvovik.exchange.sdk.utils.EventTracker;
import com.velvovik.exchange.sdk.utils.IntentOpener;

/**
 * The logic of an interstitial's screen: it builds the ad view, reports the ad's events to its
 * presenter as broadcasts under the ad id, and follows the screen's lifecycle.
 */
public abstract class BaseViewModel implements MraidBaseView.CloseLayoutListener {

    protected final Context context;
    protected final InterstitialView interstitialView;
    private final String pid;
    private final long adId;

    protected AdResponse adResponse;
    protected MraidAdConfig adConfig;
    protected boolean expanded = false;
    /**
     * The MRAID states the interstitial view takes when the creative opens and when it comes back.
     */
    protected final String openTrigger = "expanded";
    protected final String resumeTrigger = "default";
    protected AdTimer timeoutTimer;
    protected AdEventLog adEvents;
    protected AdEventLog eventSender;
    protected EventTracker eventTracker;
    private BroadcastSender broadcastSender;
    private boolean paused = false;

    /**
     * The ad is the one AdCache holds under pid; adId tells its presenter the events of this ad.
     */
    public BaseViewModel(Context context, String pid, int adType, long adId,
                         InterstitialView interstitialView, String forceWinner) {
        // Only the arguments are kept; subclasses call initialize() to read the ad and build the
        // senders.
        this.context = context;
        this.pid = pid;
        this.adId = adId;
        this.interstitialView = interstitialView;
    }

    protected void initialize() {
        // Null when AdCache has nothing under pid; createView in subclasses must handle that.
        adResponse = AdCache.get(pid);
        broadcastSender = new BroadcastSender(context, adId);
        timeoutTimer = new AdTimer();
        adEvents = new AdEventLog(pid);
        eventSender = new AdEventLog(pid);
        // Without an ad the tracker gets no sdk_event trackers.
        eventTracker = new EventTracker(pid, Long.toString(adId),
                adResponse != null ? adResponse.getTrackers("sdk_event") : null, null, null);
    }

    /**
     * Sends the event to the presenter. From SHOW on the display timeout runs; when it is over the
     * ad config's listener is told.
     */
    protected void trackEvent(InterstitialEvents.Event event) {
        // Only SHOW starts the timeout, and only with an adConfig and its listener; the broadcast
        // is sent for every event.
        if (event == InterstitialEvents.Event.SHOW && adConfig != null && adConfig.getListener() != null) {
            timeoutTimer.start(adConfig.getTimeout(), () -> adConfig.getListener().onTimeout());
        }
        broadcastSender.send(event);
    }

    /**
     * Reports that the ad cannot be shown.
     */
    public void failToShow() {
        trackEvent(InterstitialEvents.Event.ERROR);
    }

    protected void closeAd() {
        interstitialView.dismiss();
    }

    /**
     * The view the ad is shown in.
     */
    protected ViewGroup getContainerView() {
        // The cast assumes the InterstitialView is a ViewGroup; any other type throws here.
        return (ViewGroup) interstitialView;
    }

    /**
     * Opens the click-through URL in the in-app browser.
     */
    protected void openLink(String url) {
        new IntentOpener(context).openInBrowserActivity(Uri.parse(url));
    }

    protected boolean isPaused() {
        return paused;
    }

    public void onPause() {
        onPauseAd();
        paused = true;
    }

    public void onResume() {
        // Cleared before onResumeAd, so code it runs sees isPaused as false; onPause sets it only
        // after onPauseAd.
        paused = false;
        onResumeAd();
    }

    public abstract View createView();

    public abstract Boolean isAdReady();

    public abstract void onDismiss();

    public abstract void onDetach();

    public abstract void onEnded();

    public abstract void onResumeAd();

    public abstract void onPauseAd();

    public abstract void addWatermark(View view);
}
