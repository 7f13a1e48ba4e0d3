/*
 * Loads a VAST ad from a URL and passes the result to a listener supplied by the caller. requestAd
 * first turns the requested ad size into pixel dimensions, using the screen size when none is
 * usable. It then gives the URL to a new VastLoader. That loader's callback either forwards the
 * parsed response or wraps the loader error in an exchange exception.
 */
package com.velvovik.exchange.sdk.vpaid;

import android.content.Context;
import android.util.DisplayMetrics;

import com.velvovik.exchange.sdk.ErrorCode;
import com.velvovik.exchange.sdk.ExchangeException;
import com.velvovik.exchange.sdk.models.AdSize;
import com.velvovik.exchange.sdk.utils.Logger;
import com.velvovik.exchange.sdk.vpaid.models.vpaid.VpaidSize;
import com.velvovik.exchange.sdk.vpaid.response.AdResponse;
import com.velvovik.exchange.sdk.vpaid.response.VastLoader;

public class VpaidAdRequester {

    private VpaidSize createAdSize(Context context, AdSize adSize) {
        // Missing or interstitial sizes fall back to the full screen size
        if (adSize == null || adSize == AdSize.SIZE_INTERSTITIAL) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // For example, on a 1080 by 1920 screen, a null or interstitial request gives a 1080
            // by 1920 size.
            return new VpaidSize(metrics.widthPixels, metrics.heightPixels);
        } else {
            return new VpaidSize(adSize.getWidth(), adSize.getHeight());
        }
    }

    /**
     * The loaded VAST ad or the failure is reported to the listener.
     */
    public void requestAd(Context context, String url, AdSize adSize,
                          final Listener listener) {
        // Each request builds its own loader, so separate calls share no loader state.
        VastLoader vastLoader =
                new VastLoader(context, createAdSize(context, adSize));
        vastLoader.load(url, new VastLoader.Callback() {
            @Override
            public void onLoaded(AdResponse response) {
                if (listener != null) {
                    listener.onLoaded(response);
                }
            }

            @Override
            public void onError(VpaidError message) {
                // With a null listener the error is dropped without being logged.
                if (listener != null) {
                    Logger.error(TAG, message.getMessage());
                    // The loader error's message is kept, but it is reported under the
                    // VAST_PLAYER_ERROR code.
                    listener.onFailure(new ExchangeException(ErrorCode.VAST_PLAYER_ERROR, message.getMessage()));
                }
            }
        });
    }

    public interface Listener {
        void onFailure(Throwable throwable);

        void onLoaded(AdResponse response);
    }

    private static final String TAG = "zi";
}
