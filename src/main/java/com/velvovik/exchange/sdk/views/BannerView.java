/*
 * Builds a banner from raw markup (loadAd) or from a bid payload parsed off the main thread
 * (loadFromSignal). Either way, show creates an MraidView from the ad's htmlbanner URL or HTML and
 * starts visibility tracking on this view. Load results reach the Listener through posts to the
 * main looper, so the caller hears them after its own call returns. destroy cancels a pending
 * parse, clears the tracker and releases the MraidView.
 */
package com.velvovik.exchange.sdk.views;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.velvovik.adapters.exchange.PayloadLoader;
import com.velvovik.exchange.sdk.ErrorCode;
import com.velvovik.exchange.sdk.ExchangeException;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.models.AdSize;
import com.velvovik.exchange.sdk.mraid.MraidBaseView;
import com.velvovik.exchange.sdk.mraid.MraidCommandHandler;
import com.velvovik.exchange.sdk.mraid.MraidMessageListener;
import com.velvovik.exchange.sdk.mraid.MraidView;
import com.velvovik.exchange.sdk.mraid.model.MraidAdConfig;
import com.velvovik.exchange.sdk.utils.IntentOpener;
import com.velvovik.exchange.sdk.utils.SignalParser;
import com.velvovik.exchange.sdk.utils.UrlUtils;
import com.velvovik.exchange.sdk.visibility.VisibilityTracker;
import com.velvovik.exchange.sdk.visibility.VisibilityTrackers;

/**
 * An inline HTML/MRAID banner. The ad is loaded once its markup is at hand; its impression is
 * reported once the banner has been on screen for a second, and a click opens the in-app browser.
 */
public class BannerView extends FrameLayout implements PayloadLoader, MraidCommandHandler,
        MraidMessageListener, VisibilityTracker.ViewVisibleListener {

    public interface Listener {
        void notifyLoadSuccess();

        void notifyLoadFailure(Throwable e);

        void reportImpression();

        void reportClick();
    }

    /**
     * How long the banner has to stay on screen before the tracker calls onViewVisible.
     */
    private static final int IMPRESSION_MS = 1000;

    /**
     * Passed to the MraidView as its list of supported features.
     */
    private final String[] supportedFeatures = new String[]{"inlineVideo"};
    private final AdSize size;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SignalParser parser;
    private MraidView mraidView;
    private VisibilityTracker visibilityTracker;

    public BannerView(Context context, AdSize size, Listener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    @Override
    public void loadAd(String markup) {
        // Empty markup has nothing to render, and VAST markup is video, which this view does not
        // play. Both cases fail without creating any view.
        if (TextUtils.isEmpty(markup)) {
            fail(new ExchangeException(ErrorCode.INVALID_ASSET));
        } else if (UrlUtils.isVastMarkup(markup)) {
            fail(new ExchangeException(ErrorCode.UNSUPPORTED_ASSET));
        } else {
            // Raw markup is wrapped as an HTML ad. The 21 matches the value SignalParser uses for
            // markup ads.
            show(new AdResponse(21, markup, AdResponse.AdType.HTML));
        }
    }

    @Override
    public void loadFromSignal(String adm) {
        if (TextUtils.isEmpty(adm)) {
            fail(new ExchangeException(ErrorCode.INVALID_SIGNAL_DATA));
            return;
        }
        // The parser is kept so destroy can cancel it. A cancelled parser never calls back, so a
        // banner torn down mid-parse hears nothing.
        parser = new SignalParser();
        parser.parse(adm, new SignalParser.Callback() {
            @Override
            public void onParsed(AdResponse ad) {
                // A payload with no signal data, markup or URL parses to null.
                if (ad != null) show(ad);
                else listener.notifyLoadFailure(new ExchangeException(ErrorCode.NULL_AD));
            }

            @Override
            public void onError(Throwable error) {
                // SignalParser already delivers on the main thread, so both results go straight to
                // the listener instead of through fail.
                listener.notifyLoadFailure(error);
            }
        });
    }

    private void fail(Throwable error) {
        // Posted, so a failure found during loadAd reaches the listener after loadAd returns, in
        // the same way a parsed result does.
        handler.post(() -> listener.notifyLoadFailure(error));
    }

    private void show(AdResponse ad) {
        // When both are present, the URL takes precedence over inline HTML.
        String url = ad.getUrl("htmlbanner");
        String html = ad.getMarkup("htmlbanner");
        if (url == null && html == null) {
            fail(new ExchangeException(ErrorCode.INVALID_AD));
            return;
        }
        // A URL creative loads its page with empty HTML. Inline HTML loads with the URL from
        // UrlUtils.defaultUrl(). This view is passed as the command handler, the message listener
        // and the third callback.
        mraidView = url != null
                ? new MraidView(getContext(), UrlUtils.toSafeUrl(url), "", false, false, supportedFeatures, this, this, this)
                : new MraidView(getContext(), UrlUtils.defaultUrl(), html, false, false, supportedFeatures, this, this, this);
        MraidAdConfig adConfig = new MraidAdConfig(getContext(), ad, MraidAdConfig.AdType.INTERSTITIAL);
        // The config carries the ad's top-level markup, not the htmlbanner HTML chosen above.
        adConfig.setMarkup(ad.getMarkup());
        mraidView.setHtmlAd(adConfig);
        // The creative fills the banner's whole frame.
        addView(mraidView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The tracker watches this BannerView as a whole, with the ad size given for its visible
        // ratio.
        visibilityTracker = new VisibilityTracker(IMPRESSION_MS, null);
        visibilityTracker.setVisibleRatio(size, null);
        visibilityTracker.setListener(this);
        VisibilityTrackers.startTracking(this, visibilityTracker);
        // Success is reported as soon as the view is built, before the creative has finished
        // loading in its WebView.
        handler.post(listener::notifyLoadSuccess);
    }

    @Override
    public void onViewVisible(View view) {
        // The tracker stops reporting a view once it has reported it visible, so the impression
        // goes out once per tracked banner.
        listener.reportImpression();
    }

    /**
     * A link the creative opens is a click.
     */
    @Override
    public void onOpenUrl(String url) {
        listener.reportClick();
        // The click is reported before the browser opens, for every URL the creative opens.
        new IntentOpener(getContext()).openInBrowserActivity(Uri.parse(url));
    }

    /**
     * Asked only when the device has no WebView to show the creative in.
     */
    @Override
    public void setResizeBounds(MraidBaseView mraidView) {
        // The failure reaches the listener through the same main-thread post as other load
        // failures.
        fail(new ExchangeException(ErrorCode.ERROR_RENDERING_INTERSTITIAL));
    }

    public void destroy() {
        // Cancelling first stops a parse that is still running from calling show on a banner being
        // torn down.
        if (parser != null) parser.cancel();
        if (visibilityTracker != null) visibilityTracker.clear();
        if (mraidView != null) {
            mraidView.stopAd();
            mraidView.release();
            mraidView = null;
        }
        // Removes the MraidView left in the frame, so the banner is empty afterwards.
        removeAllViews();
    }

    // An inline banner stays as it is: it has no expanded, resized, closed or video state, and its
    // creative's messages other than links are not acted on.

    @Override
    public void onError(String message) {
    }

    @Override
    public void onWarning(String message) {
    }

    @Override
    public void close() {
    }

    @Override
    public void expand() {
    }

    @Override
    public void open() {
    }

    @Override
    public void resize() {
    }

    @Override
    public void useCustomClose() {
    }

    @Override
    public void createCalendarEvent() {
    }

    @Override
    public void storePicture() {
    }

    @Override
    public void reload() {
    }

    @Override
    public void setExpandProperties(MraidBaseView mraidView) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void setResizeProperties(MraidBaseView mraidView) {
    }


    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void finish() {
    }

    @Override
    public void setDefaultPosition(MraidBaseView mraidView) {
    }

    @Override
    public void playVideo(String url) {
    }
}
