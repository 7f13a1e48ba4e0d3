package com.velvovik.exchange.sdk.interstitial.presenter;

import android.content.Context;

import com.velvovik.exchange.sdk.models.AdDisplayConfig;
import com.velvovik.exchange.sdk.models.AdResponse;

/**
 * Makes the presenter of an ad by its format: "3" is HTML/MRAID, "4" VAST video whose VAST has
 * loaded. Null for a format and ad it cannot present.
 */
public class AdPresenterFactory {

    private final Context context;
    private final String format;

    public AdPresenterFactory(Context context, String format) {
        this.context = context;
        this.format = format;
    }

    public AdPresenter create(AdResponse ad, AdDisplayConfig primary, AdDisplayConfig secondary,
                              AdPresenter.Listener listener, String adId) {
        // && binds tighter than ||: format "3" needs no VAST, "4" needs ad.getVast() non-null, and
        // any other format gets null.
        if ("3".equals(format) || "4".equals(format) && ad.getVast() != null) {
            return new ScreenAdPresenter(context, ad, primary, listener);
        }
        return null;
    }
}
