/*
 * Holds pending ads keyed by zone id; takeAd removes and returns a zone's ad, or null if none is
 * stored.
 */
package com.velvovik.exchange.sdk.vpaid;

import java.util.HashMap;
import java.util.Map;

public class PendingAdStore {

    private final Map pendingAds = new HashMap<>();
    private final String latestZoneIdKey = "latestZoneId";

    public PendingAdStore() {
    }

    public VpaidAd takeAd(String zoneId) {
        return (VpaidAd) this.pendingAds.remove(zoneId);
    }
}
