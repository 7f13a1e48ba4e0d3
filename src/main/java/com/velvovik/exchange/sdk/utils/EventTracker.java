package com.velvovik.exchange.sdk.utils;

import com.velvovik.mediation.api.MediationAdFactory;

import java.util.List;

/**
 * Fires the ad's "sdk_event" tracker URLs for each event, with [EVENT] replaced by the event kind
 * and [ERRORCODE] by the error code (empty without one).
 */
public class EventTracker {

    private final List<String> trackers;

    /**
     * The zone, ad, format and creative ids describe the ad; the URLs carry only the event.
     */
    public EventTracker(String zoneId, String adId, List<String> trackers, String format, String creativeId) {
        this.trackers = trackers;
    }

    public void track(int kind, Integer errorCode) {
        // Without a tracker list nothing is fired.
        if (trackers == null) return;
        for (String url : trackers) {
            // Every occurrence is replaced: kind 3 with no error code turns
            // e=[EVENT]&c=[ERRORCODE] into e=3&c=.
            MediationAdFactory.INSTANCE.fireTrackingURL(url
                    .replace("[EVENT]", Integer.toString(kind))
                    .replace("[ERRORCODE]", errorCode == null ? "" : errorCode.toString()), null);
        }
    }
}
