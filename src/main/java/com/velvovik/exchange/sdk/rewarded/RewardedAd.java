/*
 * Each instance keys its ad by a random request code. load stores the AdResponse in AdCache under
 * that code and makes the view model, which reads the ad back from there. show puts this instance
 * in RewardedActivity's map under the same code so the screen can find it. The view model reports
 * through RewardedAdListener, and onEvent maps those events to the Callback. destroy cancels a
 * pending signal parse, drops both entries and finishes an open screen.
 */
package com.velvovik.exchange.sdk.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velvovik.adapters.exchange.PayloadLoader;
import com.velvovik.exchange.sdk.ErrorCode;
import com.velvovik.exchange.sdk.ExchangeException;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.rewarded.viewModel.RewardedMraidAd;
import com.velvovik.exchange.sdk.utils.AdCache;
import com.velvovik.exchange.sdk.utils.ContentUtils;
import com.velvovik.exchange.sdk.utils.Logger;
import com.velvovik.exchange.sdk.utils.SignalParser;
import com.velvovik.exchange.sdk.utils.UrlUtils;

import java.util.UUID;

/**
 * A rewarded ad loaded from a bid payload: HTML/MRAID markup is shown in RewardedActivity; VAST
 * video is shown only as an interstitial, so VAST markup fails as unsupported. Callbacks come on
 * the main thread.
 */
public class RewardedAd implements PayloadLoader, RewardedAdListener {

    private static final String TAG = "RewardedAd";

    public interface Callback {
        void onUserEarnedReward();

        void onDismissed();

        void onClicked();

        void onAdSuccess();

        void onImpression();

        void onError(Throwable e);
    }

    private final Context context;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Random per instance, so the cache and screen entries of different ads stay apart.
     */
    private final String requestCode = UUID.randomUUID().toString();
    private SignalParser parser;
    RewardedMraidAd viewModel;
    /**
     * The screen showing the ad, while it is open.
     */
    Activity activity;

    public RewardedAd(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void loadAd(String markup) {
        // Null or empty markup fails as an invalid asset; the error is posted, so it arrives after
        // loadAd returns.
        if (TextUtils.isEmpty(markup)) {
            handler.post(() -> callback.onError(new ExchangeException(ErrorCode.INVALID_ASSET)));
            return;
        }
        if (UrlUtils.isVastMarkup(markup)) {
            handler.post(() -> callback.onError(new ExchangeException(ErrorCode.UNSUPPORTED_ASSET)));
            return;
        }
        // Markup is wrapped as an HTML ad, so it also becomes the htmlbanner creative.
        load(new AdResponse(21, markup, AdResponse.AdType.HTML));
    }

    @Override
    public void loadFromSignal(String adm) {
        if (TextUtils.isEmpty(adm)) {
            handler.post(() -> callback.onError(new ExchangeException(ErrorCode.INVALID_SIGNAL_DATA)));
            return;
        }
        parser = new SignalParser();
        parser.parse(adm, new SignalParser.Callback() {
            @Override
            public void onParsed(AdResponse ad) {
                // Video content goes back through loadAd with its markup, where VAST markup fails
                // as unsupported; other ads load as parsed, and a null ad fails with NULL_AD.
                if (ad != null && ContentUtils.isVideoContent(ad)) loadAd(ad.getMarkup());
                else if (ad != null) load(ad);
                else callback.onError(new ExchangeException(ErrorCode.NULL_AD));
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The view model reports the ad loaded as soon as it is made.
     */
    private void load(AdResponse ad) {
        AdCache.put(requestCode, ad);
        // Replaces any earlier view model of this instance; the new one finds the ad in AdCache by
        // requestCode.
        viewModel = new RewardedMraidAd(context, null, 0, 0, this, requestCode);
    }

    public void show() {
        // The screen removes this entry when it starts, so every show needs a fresh put.
        RewardedActivity.ads.put(requestCode, this);
        Intent intent = RewardedActivity.createIntent(context, requestCode);
        // NEW_TASK lets a Context that is not an activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void destroy() {
        if (parser != null) parser.cancel();
        AdCache.remove(requestCode);
        RewardedActivity.ads.remove(requestCode);
        // The finished screen then pauses and detaches the view model in its onDestroy.
        if (activity != null) activity.finish();
    }

    @Override
    public void onLoaded() {
        handler.post(callback::onAdSuccess);
    }

    @Override
    public void onEvent(RewardedEvent.EventType event) {
        // PLAYABLE_SKIP_CLICK and CLOSE reach no callback method.
        switch (event) {
            case OPEN:
                callback.onImpression();
                break;
            case CLICK:
                callback.onClicked();
                break;
            case REWARD:
                callback.onUserEarnedReward();
                break;
            case ERROR:
                // Any rendering error, including an ad with no view when its screen starts,
                // becomes ERROR_RENDERING_INTERSTITIAL.
                callback.onError(new ExchangeException(ErrorCode.ERROR_RENDERING_INTERSTITIAL));
                break;
            default:
        }
    }

    @Override
    public void onStorePicture() {
        Logger.warning(TAG, "storePicture is not supported");
    }

    @Override
    public void onClosed() {
        // This is where the app is told the screen has gone.
        callback.onDismissed();
    }

    @Override
    public void onDismissed() {
        // Only finishes the screen; the app is told through onClosed, not here.
        if (activity != null) activity.finish();
    }
}
