/*
 * Drives a rewarded ad whose creative is MRAID HTML shown in an MraidView, turning the creative's
 * commands and lifecycle callbacks into tracker pings, event-logger codes and RewardedAdListener
 * calls. The constructor reports the ad loaded at once, and the view is only built later by
 * createAdView, which picks a creative URL over inline markup. Six boolean flags make their
 * methods act once per instance. Inherited state such as timer, tracker, eventLogger,
 * actionTracker and opened is shared with the base view model. Forwarding methods check adView for
 * null because createAdView may build nothing.
 */
package com.velvovik.exchange.sdk.rewarded.viewModel;

import android.content.Context;
import android.view.View;

import com.velvovik.exchange.sdk.mraid.MraidMessageListener;
import com.velvovik.exchange.sdk.mraid.MraidReadyListener;
import com.velvovik.exchange.sdk.mraid.MraidCommandHandler;
import com.velvovik.exchange.sdk.mraid.MraidBaseView;
import com.velvovik.exchange.sdk.mraid.MraidView;
import com.velvovik.exchange.sdk.mraid.internal.MraidLog;
import com.velvovik.exchange.sdk.mraid.model.MraidAdConfig;
import com.velvovik.exchange.sdk.rewarded.RewardedAdListener;
import com.velvovik.exchange.sdk.rewarded.RewardedEvent;
import com.velvovik.exchange.sdk.utils.UrlUtils;
import com.velvovik.exchange.sdk.utils.TimeoutPolicy;
import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;

public class RewardedMraidAd extends RewardedViewModel implements MraidCommandHandler,
        MraidMessageListener, MraidReadyListener, TimeoutPolicy.TimeoutListener {

    /**
     * Feature names passed to each MraidView that createAdView builds.
     */
    private final String[] supportedFeatures = new String[]{
            "calendar", "inlineVideo",
            "sms", "storePicture",
            "tel", "location"};

    /**
     * Set only by createAdView, and null until then or when the response has neither a URL nor
     * markup.
     */
    private MraidView adView;
    /**
     * One-shot flags: each starts false and is set true by its own method on its first run, and
     * this class never resets any of them.
     */
    private boolean pauseReceived = false;
    private boolean readyEventSent = false;
    private boolean expandTracked = false;
    private boolean finishTracked = false;
    private boolean startSent = false;
    private boolean pingSent = false;

    public RewardedMraidAd(Context context,
                           String placementId,
                           int type,
                           long elapsedTime,
                           RewardedAdListener rewardedListener,
                           String uniqueRequestCode) {
        super(context, placementId, type, elapsedTime, rewardedListener, uniqueRequestCode);
        // Base setup runs before the listener is told the ad loaded.
        initialize();
        // Loaded is reported from the constructor, before any view exists, so rewardedListener
        // must not be null here.
        rewardedListener.onLoaded();
    }

    @Override
    public void setDefaultPosition(MraidBaseView view) {

    }

    @Override
    public void setResizeProperties(MraidBaseView view) {
    }

    @Override
    public void setExpandProperties(MraidBaseView view) {
        // The OPEN event is tracked when the creative sets expand properties, not when open()
        // runs.
        trackEvent(RewardedEvent.EventType.OPEN);
    }

    @Override
    public void setResizeBounds(MraidBaseView view) {
        // An ERROR event is tracked, but loading still goes on, so the ad is marked loaded either
        // way.
        trackEvent(RewardedEvent.EventType.ERROR);
        markLoaded();
    }

    @Override
    public void onReady() {
        markLoaded();
    }

    @Override
    public void onTimeout() {
        timer.stop();
    }

    @Override
    public void open() {
        // The opened flag is set before the listener hears the open event.
        opened = true;
        rewardedListener.onEvent(openEvent);
    }

    @Override
    public void resize() {
    }

    @Override
    public void useCustomClose() {
        // pingSent is only set here, so useCustomClose reaches the action tracker at most
        // once per instance.
        if (!pingSent) {
            actionTracker.sendPing();
            pingSent = true;
        }
    }

    @Override
    public void playVideo(String url) {
        // Guards tracker.sendReady and event code 1 so repeated playVideo commands start tracking
        // once.
        if (!readyEventSent) {
            tracker.sendReady();
            eventLogger.track(1, null);
            readyEventSent = true;
        }
    }

    @Override
    public void close() {

    }

    @Override
    public void hide() {
        // The start is reported at most once even if the creative calls hide repeatedly.
        if (!startSent) {
            actionTracker.sendStart();
            startSent = true;
        }
    }

    @Override
    public void storePicture() {
        rewardedListener.onStorePicture();
    }

    @Override
    public void createCalendarEvent() {
    }

    @Override
    public void onError(String logString) {
        MraidLog.logError(logString);
    }

    @Override
    public void onOpenUrl(String url) {
        // The click is tracked before the link is opened, so it is recorded even if opening fails.
        trackEvent(RewardedEvent.EventType.CLICK);
        openLink(url);
    }

    @Override
    public void onWarning(String logString) {
        MraidLog.logWarning(logString);
    }

    @Override
    public View createAdView() {
        MraidView view = null;
        if (adResponse != null) {
            if (adResponse.getUrl("htmlbanner") != null) {
                // A hosted URL wins over inline markup; toSafeUrl turns an empty or
                // non-http(s)/about: URL into the default address.
                view = new MraidView(context, UrlUtils.toSafeUrl(adResponse.getUrl("htmlbanner")), "",
                        true, false, supportedFeatures, this, this,
                        getContainerView());
            } else if (adResponse.getMarkup("htmlbanner") != null) {
                // Inline markup is loaded with the default URL as its base and is used only when
                // no URL is given.
                view = new MraidView(context, UrlUtils.defaultUrl(),
                        adResponse.getMarkup("htmlbanner"), true, false,
                        supportedFeatures, this, this,
                        getContainerView());
            }
            // The config is built and wired only when a view exists, and setHtmlAd receives it
            // last, after its markup and listener are set.
            if (view != null) {
                mraidAdConfig = new MraidAdConfig(context, adResponse, MraidAdConfig.AdType.REWARDED);
                mraidAdConfig.setMarkup(adResponse.getMarkup());
                mraidAdConfig.setListener(this);
                view.setCloseLayoutListener(this);
                Integer timeout = mraidAdConfig.getTimeout();
                // Only a timeout of exactly 0 marks the ad opened; for example, 0 gives true,
                // while 5 or null gives false.
                opened = timeout != null && timeout == 0;
                view.setHtmlAd(mraidAdConfig);
            }
        }
        // The field is overwritten even with null, so a later call with no creative clears the
        // earlier view.
        adView = view;
        return view;
    }

    @Override
    public boolean isAdReady() {
        // The ad is ready once its response is at hand, as the constructor reports it loaded.
        return adResponse != null;
    }

    @Override
    public boolean canSkip() {
        // Skipping is never allowed for this ad type.
        return false;
    }

    @Override
    public void resume() {
        rewardedListener.onEvent(resumeEvent);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void pause() {
        // Only the first call flips pauseReceived; later calls return early.
        if (pauseReceived) {
            return;
        }
        pauseReceived = true;
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resumeAd();
        }
    }

    @Override
    public void onSkipClicked() {
        trackEvent(RewardedEvent.EventType.PLAYABLE_SKIP_CLICK);
        adView.skip();
    }

    @Override
    public void expand() {
        // Event code 3 is logged on the first expand only.
        if (expandTracked) {
            return;
        }
        expandTracked = true;
        eventLogger.track(3, null);
    }

    @Override
    public void onBackPressed() {
        // The back press reaches the creative only while the ad is not dismissed and a view
        // exists.
        if (!isDismissed()) {
            if (adView != null) {
                adView.onBackPressed();
            }
        }
    }

    @Override
    public void pauseAd() {
        if (adView != null) {
            // The view is paused and then released, but the field still points to it, so later
            // forwarding calls still reach it.
            adView.pauseAd();
            adView.release();
        }
    }

    @Override
    public void finish() {
        // Completion runs once: the timer stops, the tracker gets complete, and event code 4 is
        // logged.
        if (!finishTracked) {
            timer.stop();
            tracker.sendComplete();
            eventLogger.track(4, null);
            finishTracked = true;
        }
    }

    @Override
    public void addWatermark(View view) {
        if (adView != null) {
            // The watermark is registered as a friendly obstruction with reason OTHER.
            adView.addFriendlyObstruction(view, ObstructionReason.OTHER, "Watermark");
        }
    }

    @Override
    public void onAdClosed() {
        // CLOSE is tracked before the listener hears onClosed.
        trackEvent(RewardedEvent.EventType.CLOSE);
        rewardedListener.onClosed();
    }

    @Override
    public void dismiss() {
        // Unlike the constructor and other callbacks, this call checks for a null listener.
        if (rewardedListener != null) {
            rewardedListener.onDismissed();
        }
    }
}
