/*
 * Base class whose trackers fire a list of tracking URLs through TrackingHelper, one call per URL
 * in list order.
 */
package com.velvovik.exchange.sdk;

import android.content.Context;

import com.velvovik.exchange.sdk.vpaid.helpers.TrackingHelper;

import java.util.List;

public abstract class AbstractTracker {

    /**
     * A null or empty list fires nothing.
     */
    protected void fireTrackingUrls(Context context, List<String> trackingUrls) {
        if (trackingUrls != null && !trackingUrls.isEmpty()) {
            for (String arg : trackingUrls) {
                TrackingHelper.track(context, arg, null, true);
            }
        }
    }
}
