package com.velvovik.exchange.sdk.vpaid.helpers;

import android.content.Context;

import com.velvovik.exchange.sdk.vpaid.macros.MacroProcessor;
import com.velvovik.mediation.api.MediationAdFactory;

public abstract class TrackingHelper {

    /**
     * Calls a tracking URL in the background, with its macros replaced first when asked; the error
     * code, if any, goes into [ERRORCODE].
     */
    public static void track(Context context, String url, String errorCode, boolean replaceMacros) {
        // Without replacement the URL goes out as given, macros included, and the error code is
        // ignored.
        String trackingUrl = replaceMacros ? new MacroProcessor().process(url, errorCode) : url;
        MediationAdFactory.INSTANCE.fireTrackingURL(trackingUrl, null);
    }
}
