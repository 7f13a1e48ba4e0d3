/*
 * Builds the MRAID web view for an interstitial from the inherited ad response, and handles that
 * view's commands, messages, readiness and timeout. createView must run first: it picks a URL or
 * inline markup, attaches an MraidAdConfig and stores the view in mraidView, which the readiness,
 * pause, resume, skip, watermark and detach methods use. MRAID callbacks become tracked
 * interstitial events, event sends and view state changes. The boolean flags make several of these
 * sends happen at most once per instance.
 */
package com.velvovik.exchange.sdk.interstitial.viewModel;

import android.content.Context;
import android.view.View;

import com.velvovik.exchange.sdk.interstitial.InterstitialEvents;
import com.velvovik.exchange.sdk.interstitial.InterstitialView;
import com.velvovik.exchange.sdk.mraid.MraidBaseView;
import com.velvovik.exchange.sdk.mraid.MraidCommandHandler;
import com.velvovik.exchange.sdk.mraid.MraidMessageListener;
import com.velvovik.exchange.sdk.mraid.MraidReadyListener;
import com.velvovik.exchange.sdk.mraid.MraidView;
import com.velvovik.exchange.sdk.mraid.internal.MraidLog;
import com.velvovik.exchange.sdk.mraid.model.MraidAdConfig;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.utils.TimeoutPolicy;
import com.velvovik.exchange.sdk.utils.UrlUtils;
import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;

public class InterstitialViewModel extends BaseViewModel
        implements MraidCommandHandler, MraidMessageListener, MraidReadyListener, TimeoutPolicy.TimeoutListener {
    private MraidView mraidView;

    /**
     * Feature list handed to each MraidView that createView constructs, on both the URL path and
     * the markup path.
     */
    private final String[] supportedFeatures = new String[]{
            "calendar", "inlineVideo", "sms", "storePicture", "tel", "location"
    };
    /**
     * Once-only guards: each flag is set after its send and is never cleared in this class, so a
     * repeated MRAID callback sends nothing more.
     */
    private boolean pauseReceived = false;
    private boolean readyEventSent = false;
    private boolean expandTracked = false;
    private boolean completeSent = false;
    private boolean startSent = false;
    private boolean pingSent = false;

    public InterstitialViewModel(Context context,
                                 final String pid,
                                 int adType,
                                 long adId,
                                 InterstitialView interstitialView,
                                 String forceWinner) {
        super(context, pid, adType, adId, interstitialView, forceWinner);
        initialize();
        interstitialView.close();
    }

    @Override
    public void onTimeout() {
        // A timeout only stops the shared timer, and no event is sent here.
        timeoutTimer.stop();
    }

    @Override
    public void dismiss() {
        if (interstitialView != null) {
            interstitialView.dismiss();
        }
    }

    @Override
    public void open() {
        // expanded is set before the view state changes, and resume sets it back to false with
        // resumeTrigger.
        expanded = true;
        interstitialView.setState(openTrigger);
    }

    @Override
    public void resize() {

    }

    @Override
    public void resume() {
        expanded = false;
        interstitialView.setState(resumeTrigger);
    }

    @Override
    public void useCustomClose() {
        // Only the first custom-close request sends a ping.
        if (!pingSent) {
            adEvents.sendPing();
            pingSent = true;
        }

    }

    @Override
    public void expand() {
        // expandTracked guards tracking code 3 so it is sent once even if expand is called again.
        if(expandTracked) {
            return;
        }
        expandTracked = true;
        eventTracker.track(3, null);
    }

    @Override
    public void setExpandProperties(MraidBaseView mraidAdContainer) {
        // Unlike expand, this method has no guard, so every call tracks SHOW again.
        trackEvent(InterstitialEvents.Event.SHOW);
    }

    @Override
    public void setResizeProperties(MraidBaseView mraidAdContainer) {

    }

    @Override
    public void setResizeBounds(MraidBaseView mraidAdContainer) {
        // ERROR is tracked before closeAd runs.
        trackEvent(InterstitialEvents.Event.ERROR);
        closeAd();
    }

    @Override
    public void setDefaultPosition(MraidBaseView mraidAdContainer) {

    }

    @Override
    public void pause() {
        // Sets pauseReceived without sending anything; later calls return early.
        if(pauseReceived) {
            return;
        }
        pauseReceived = true;
    }

    @Override
    public void close() {

    }

    @Override
    public void onDismiss() {
        // DISMISS is tracked before the view is told of the dismissal.
        trackEvent(InterstitialEvents.Event.DISMISS);
        interstitialView.onDismissed();
    }

    @Override
    public void reload() {
    }

    @Override
    public void createCalendarEvent() {
    }

    @Override
    public void storePicture() {
        interstitialView.storePicture();
    }

    //View Model destroy
    @Override
    public void onDetach() {
        // mraidView is null when createView found no usable content or has not run yet, and stopAd
        // is called before release.
        if(mraidView != null) {
            mraidView.stopAd();
            mraidView.release();
        }
    }

    //Return the view
    @Override
    public View createView() {
        MraidView theView = null;
        String url;
        String html;

        // A URL takes precedence over inline markup; with neither, or with no response, theView
        // stays null and isAdReady reports false.
        if (adResponse != null) {
            url = adResponse.getUrl("htmlbanner");
            html = adResponse.getMarkup("htmlbanner");


            if (url != null) {
                theView = new MraidView(context, UrlUtils.toSafeUrl(adResponse.getUrl("htmlbanner")), "",
                        true, false, supportedFeatures, this, this, getContainerView());
            } else if (html != null) {

                // On the markup path, UrlUtils.defaultUrl() is passed as the URL argument along
                // with the HTML.
                theView = new MraidView(context, UrlUtils.defaultUrl(),
                        adResponse.getMarkup("htmlbanner"), true, false, supportedFeatures, this, this, getContainerView());
            }

            if (theView != null) {
                // The config is set up only when a view exists, and setMarkup uses the response's
                // markup fetched without the htmlbanner key.
                adConfig = new MraidAdConfig(context, adResponse, MraidAdConfig.AdType.INTERSTITIAL);
                adConfig.setMarkup(adResponse.getMarkup());
                adConfig.setListener(InterstitialViewModel.this);
                theView.setCloseLayoutListener(this);
                Integer time = adConfig.getTimeout();
                // The null check avoids unboxing a missing timeout; for example, a timeout of 0
                // gives expanded true, while 5 or null gives false.
                expanded = time != null && time == 0;
                theView.setHtmlAd(adConfig);
            }
        }
        // The field is assigned even when theView is null, so a call that builds nothing drops any
        // earlier view.
        mraidView = theView;
        return theView;
    }

    @Override
    public Boolean isAdReady() {
        return mraidView != null;
    }

    @Override
    public void onReady() {
        closeAd();
    }

    @Override
    public void onSkipClicked() {
        trackEvent(InterstitialEvents.Event.PLAYABLE_SKIP_CLICK);
        // The skip click is tracked before the view skips.
        mraidView.skip();
    }

    @Override
    public void onOpenUrl(String url) {
        trackEvent(InterstitialEvents.Event.CLICK);
        // The URL is passed straight to openLink after a CLICK is tracked.
        openLink(url);
    }

    @Override
    public void onError(String message) {
        MraidLog.logError(message);
    }

    @Override
    public void hide() {
        // Only the first hide sends start.
        if (!startSent) {
            adEvents.sendStart();
            startSent = true;
        }
    }

    @Override
    public void onWarning(String message) {
        MraidLog.logWarning(message);
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public void finish() {
        // Stops the timer and sends complete and tracking code 4 together, once; later calls do
        // nothing.
        if(!completeSent){
            timeoutTimer.stop();
            eventSender.sendComplete();
            eventTracker.track(4, null);
            completeSent = true;
        }
    }

    @Override
    public void playVideo(String url) {
        // The first call sends ready and tracking code 1; later calls do nothing.
        if(!readyEventSent){
            eventSender.sendReady();
            eventTracker.track(1, null);
            readyEventSent = true;
        }

    }

    @Override
    public void onEnded() {

    }

    @Override
    public void onResumeAd() {
        if (mraidView != null) {
            mraidView.resumeAd();
        }
    }

    @Override
    public void onPauseAd() {
        // The view is not paused again when isPaused() already reports true.
        if (!isPaused() && mraidView != null) {
            mraidView.pauseAd();
        }
    }

    @Override
    public void addWatermark(View view) {
        if (mraidView != null) {
            // Registers the watermark view with the MRAID view as a friendly obstruction, with
            // reason OTHER.
            mraidView.addFriendlyObstruction(view, ObstructionReason.OTHER, "Watermark");
        }
    }
}
