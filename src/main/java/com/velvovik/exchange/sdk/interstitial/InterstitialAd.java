/*
 * Loads and displays an interstitial ad from raw markup, an already parsed AdResponse or a signal
 * string, and reports outcomes through a Callback. Each load first releases the previous presenter
 * and any pending signal parse. SignalParser parses signal strings, VpaidAdRequester fetches VAST
 * markup, and HTML markup is wrapped in an AdResponse directly. Each path ends in loadPresenter,
 * which resolves the display configs and format, gets a presenter from AdPresenterFactory and
 * starts its load with this object as listener. Presenter events go to the Callback, playback
 * events go to the listener field when it is non-null, and failures go through handleError.
 */
package com.velvovik.exchange.sdk.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.velvovik.adapters.exchange.PayloadLoader;
import com.velvovik.exchange.sdk.ErrorCode;
import com.velvovik.exchange.sdk.ExchangeException;
import com.velvovik.exchange.sdk.PlaybackListener;
import com.velvovik.exchange.sdk.interstitial.presenter.AdPresenter;
import com.velvovik.exchange.sdk.interstitial.presenter.AdPresenterFactory;
import com.velvovik.exchange.sdk.models.AdDisplayConfig;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.utils.ContentUtils;
import com.velvovik.exchange.sdk.utils.EventTracker;
import com.velvovik.exchange.sdk.utils.Logger;
import com.velvovik.exchange.sdk.utils.ParseUtils;
import com.velvovik.exchange.sdk.utils.SignalParser;
import com.velvovik.exchange.sdk.utils.UrlUtils;
import com.velvovik.exchange.sdk.vpaid.VpaidAdRequester;

public class InterstitialAd implements AdPresenter.Listener, PlaybackListener, PayloadLoader {

    private static final String logTag = "zz";

    /**
     * onFailed receives the same Throwable that handleError got: an ExchangeException carrying an
     * ErrorCode, or an error passed on from VAST loading or signal parsing.
     */
    public interface Callback {

        void onLoaded();
        void onFailed(Throwable error);
        void onClicked();
        void onShown();
        void onClosed();
    }

    private SignalParser adLoader;
    private AdResponse ad;
    /**
     * Both configs start from the ParseUtils defaults with the flag false; updateConfigs replaces
     * each one only when the ad resolves to a non-null value.
     */
    private AdDisplayConfig primaryConfig;
    private AdDisplayConfig secondaryConfig;
    private final Context context;
    private final Callback callback;
    private AdPresenter presenter;
    private EventTracker eventTracker;
    private PlaybackListener listener;
    /**
     * Set by destroy and never reset; only the VAST request callbacks read it.
     */
    private boolean destroyed = false;
    private String adId;
    /**
     * Never null, and it persists across loads because each branch fills it only when empty: after
     * an HTML load sets "3", a later VAST load keeps "3".
     */
    private String format = "";

    public InterstitialAd(Context context, final Callback callback) {
        this.context = context;
        this.callback = callback;
        this.primaryConfig = new AdDisplayConfig(ParseUtils.getDefaultPrimaryValue(), false);
        this.secondaryConfig = new AdDisplayConfig(ParseUtils.getDefaultSecondaryValue(), false);
    }

    /**
     * Builds and starts a presenter for the current ad; a null ad, or a factory that returns null,
     * ends in handleError with no presenter.
     */
    private void loadPresenter() {
        if (ad == null) {
            handleError(new ExchangeException(ErrorCode.INVALID_AD));
            return;
        }

        // Runs before the factory call because the presenter is built with the resolved configs.
        updateConfigs();

        // The ad's own format is used only when none is set yet; with neither, "4" is used, e.g.
        // an AdResponse with a null or empty format on a fresh instance gets "4".
        if (TextUtils.isEmpty(format) && ad.getFormat() != null) {
            format = ad.getFormat();
        }
        if (TextUtils.isEmpty(format)) {
            format = "4";
        }

        presenter = new AdPresenterFactory(context, format).create(
                ad,
                primaryConfig,
                secondaryConfig,
                this,
                adId
        );

        if (presenter != null) {
            // The presenter reports onLoaded, onShown, onClicked, onClosed and onError back to
            // this object.
            presenter.loadAd(this);
        } else {
            handleError(new ExchangeException(ErrorCode.UNSUPPORTED_ASSET));
        }
    }

    /**
     * isVideo is passed to the secondary resolution; a null result keeps the config that was
     * already there.
     */
    private void updateConfigs() {
        if (ad != null) {
            final Integer currentPrimaryConfig = ParseUtils.resolvePrimaryValue(
                    ad.getPrimaryValue(),
                    true
            );
            final Integer currentSecondaryConfig = ParseUtils.resolveSecondaryValue(
                    ad.getSecondaryValue(),
                    null,
                    null,
                    isVideo(),
                    true
            );

            if (currentPrimaryConfig != null) {
                primaryConfig = new AdDisplayConfig(
                        currentPrimaryConfig,
                        ParseUtils.isPrimaryEnabled()
                );
            }

            if (currentSecondaryConfig != null) {
                secondaryConfig = new AdDisplayConfig(
                        currentSecondaryConfig,
                        ParseUtils.isSecondaryEnabled()
                );
            }
        }
    }

    /**
     * Destroys the current presenter and cancels a pending signal parse; ad and eventTracker stay
     * as they are until a new ad replaces them.
     */
    private void releaseResources() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }

        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
    }

    /**
     * Only the ad's "sdk_event" trackers are used; with no ad, any previous tracker stays in
     * place.
     */
    private void createEventTracker() {
        if (ad != null) {
            eventTracker = new EventTracker(null, null, ad.getTrackers("sdk_event"), null, null);
        }
    }

    /**
     * Passes the event type with a fixed first argument of 1; before any ad exists there is no
     * tracker, so nothing is sent.
     */
    private void trackEvent(Integer eventType) {
        if (eventTracker != null) {
            eventTracker.track(1, eventType);
        }
    }

    @Override
    public void onPrepared() {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    protected void notifyLoaded() {
        if (callback != null)
            callback.onLoaded();
    }

    protected void notifyShown() {
        if (callback != null)
            callback.onShown();
    }

    @Override
    public void onDismissed() {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Shows the loaded ad; without one it does nothing.
     */
    public void show() {
        if (presenter != null) {
            presenter.show();
        }
    }

    public void pauseAd() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void onBufferingProgress(int percent) {
        if (listener != null) {
            listener.onBufferingProgress(percent);
        }
    }

    @Override
    public void onLoaded(AdPresenter presenter) {
        notifyLoaded();
    }

    /**
     * VAST markup is requested asynchronously, and any other non-empty markup is treated as HTML
     * and loaded at once.
     */
    @Override
    public void loadAd(String markup) {
        // Releasing first means an earlier presenter is destroyed even when this markup turns out
        // to be empty.
        releaseResources();

        if (TextUtils.isEmpty(markup)) {
            handleError(new ExchangeException(ErrorCode.INVALID_ASSET));
            return;
        }

        // VAST content
        if (UrlUtils.isVastMarkup(markup)) {

            // Unlike the HTML branch, the VAST branch only fills an empty format here and builds
            // the AdResponse and the presenter once the VAST ad has loaded.
            if (TextUtils.isEmpty(format)) {
                format = "4";
            }
            AdResponse.AdType adtype = AdResponse.AdType.VIDEO;

            // The result arrives through the listener below; until then presenter stays null, so
            // show does nothing.
            VpaidAdRequester requester = new VpaidAdRequester();
            requester.requestAd(
                    context,
                    markup,
                    null,
                    new VpaidAdRequester.Listener() {
                        @Override
                        public void onFailure(Throwable error) {
                            // Failures that arrive after destroy are dropped so no callback
                            // reaches a released ad.
                            if (destroyed) {
                                return;
                            }

                            Logger.warning(logTag, "onCacheError", error);
                            handleError(error);
                        }

                        @Override
                        public void onLoaded(com.velvovik.exchange.sdk.vpaid.response.AdResponse vast) {
                            if (destroyed) {
                                return;
                            }
                            // ad is assigned before setVideo(isVideo()), so isVideo reads this new
                            // wrapper rather than the previous ad.
                            ad = new AdResponse(21, markup, adtype);
                            ad.setFormat(format);
                            ad.setVast(vast);
                            ad.setVideo(isVideo());
                            createEventTracker();
                            loadPresenter();
                        }
                    });

            // HTML content
        } else {

            // An HTML load with no format set earlier gets "3".
            if (format.isEmpty()) {
                format = "3";
            }
            AdResponse.AdType adtype = AdResponse.AdType.HTML;

            // The AdResponse is built synchronously here, so the presenter is created and started
            // before loadAd returns.
            ad = new AdResponse(21, markup, adtype);
            ad.setFormat(format);
            ad.setVideo(isVideo());

            createEventTracker();
            loadPresenter();
        }
    }

    @Override
    public void onShown(AdPresenter presenter) {
        notifyShown();
    }

    /**
     * A video result is reloaded from its markup through loadAd(String), which makes a new wrapper
     * and, for VAST markup, a new request; other results are loaded as parsed. Both loadAd
     * overloads call releaseResources, which cancels and clears this parser from inside its own
     * callback.
     */
    @Override
    public void loadFromSignal(String adm) {
        releaseResources();

        if (TextUtils.isEmpty(adm)) {
            handleError(new ExchangeException(ErrorCode.INVALID_SIGNAL_DATA));
            return;
        }

        // Kept in a field so releaseResources can cancel the parse when another load or destroy
        // comes first.
        adLoader = new SignalParser();
        adLoader.parse(
                adm,
                new SignalParser.Callback() {
                    @Override
                    public void onParsed(AdResponse ad) {
                        // A null parse result ends in NULL_AD and nothing is loaded.
                        if (ad != null && ContentUtils.isVideoContent(ad)) {
                            loadAd(ad.getMarkup());
                        } else if (ad != null) {
                            loadAd(ad);
                        } else {
                            handleError(new ExchangeException(ErrorCode.NULL_AD));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Parse errors pass through unchanged, so handleError tracks them as
                        // UNKNOWN_ERROR unless they are ExchangeExceptions.
                        handleError(error);
                    }
                }
        );
    }

    /**
     * Releases the presenter and any pending parse, then sets destroyed so that late VAST results
     * are ignored.
     */
    public void destroy() {
        releaseResources();
        destroyed = true;
    }

    @Override
    public void onClicked(AdPresenter presenter) {
        notifyClicked();
    }

    @Override
    public void onClosed(AdPresenter presenter) {
        notifyClosed();
    }

    /**
     * False when there is no ad; during a pending VAST request it still reflects the previous ad.
     */
    public boolean isVideo() {
        return ad != null && ContentUtils.isVideoContent(ad);
    }

    protected void notifyClosed() {
        if (callback != null)
            callback.onClosed();
    }

    protected void notifyClicked() {
        if (callback != null)
            callback.onClicked();
    }

    @Override
    public void onPlaybackFinished() {
        if (listener != null) {
            listener.onPlaybackFinished();
        }
    }

    @Override
    public void onTimeChanged(int playTime) {
        if (listener != null) {
            listener.onTimeChanged(playTime);
        }
    }

    /**
     * A render failure is reported as ERROR_RENDERING_INTERSTITIAL; the presenter is kept until
     * the next load or destroy.
     */
    @Override
    public void onError(AdPresenter presenter) {
        handleError(new ExchangeException(ErrorCode.ERROR_RENDERING_INTERSTITIAL));
    }

    /**
     * Takes a parsed response as it is, and no VAST request is made here even for video content.
     */
    public void loadAd(AdResponse adResponse) {
        releaseResources();

        if (adResponse == null) {
            handleError(new ExchangeException(ErrorCode.INVALID_AD));
            return;
        }

        ad = adResponse;
        createEventTracker();
        loadPresenter();
    }

    /**
     * NO_FILL is logged as a warning and other ExchangeExceptions as errors, then their code is
     * tracked; any other Throwable is tracked as UNKNOWN_ERROR without logging. onFailed comes
     * last when a callback is set, e.g. a null presenter gives UNSUPPORTED_ASSET, an error log,
     * its code tracked, then onFailed.
     */
    protected void handleError(Throwable error) {
        if (error instanceof ExchangeException) {
            ExchangeException exchError = (ExchangeException) error;

            if (exchError.getError() == ErrorCode.NO_FILL) {
                Logger.warning(logTag, error.getMessage());
            } else {
                Logger.error(logTag, error.getMessage());
            }

            trackEvent(exchError.getError().getCode());
        } else {
            trackEvent(ErrorCode.UNKNOWN_ERROR.getCode());
        }
        if (callback != null) {
            callback.onFailed(error);
        }
    }
}
