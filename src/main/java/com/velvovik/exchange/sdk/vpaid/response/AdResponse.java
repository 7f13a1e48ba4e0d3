package com.velvovik.exchange.sdk.vpaid.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded VAST ad: the media file to play, its skip offset and click-through, and the tracking
 * URLs of the ad together with those of the wrappers that led to it.
 */
public class AdResponse {

    private final String mediaUrl;
    private final int skipOffset;
    private final String clickThrough;
    /**
     * Filled by VastLoader in the same package; the getters return these live lists, not copies.
     */
    final List<String> impressions = new ArrayList<>();
    /**
     * Error URLs of every document read, outermost wrapper first and the inline ad last.
     */
    final List<String> errors = new ArrayList<>();
    final List<String> clickTrackers = new ArrayList<>();
    /**
     * Keyed by the Tracking event attribute; each list holds the ad's URLs before the wrappers'.
     */
    final Map<String, List<String>> trackers = new HashMap<>();

    AdResponse(String mediaUrl, int skipOffset, String clickThrough) {
        this.mediaUrl = mediaUrl;
        this.skipOffset = skipOffset;
        this.clickThrough = clickThrough;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * In milliseconds; -1 for an ad that cannot be skipped.
     */
    public int getSkipOffset() {
        return skipOffset;
    }

    /**
     * Null when the ad has none.
     */
    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * The URLs of a tracking event ("start", "complete", ...); null when the ad has none.
     */
    public List<String> getTrackers(String event) {
        return trackers.get(event);
    }
}
