package com.velvovik.exchange.sdk.utils;

/**
 * Records the playback events of an MRAID creative in the debug log.
 */
public class AdEventLog {

    private static final String TAG = "AdEvents";
    private final String adId;

    public AdEventLog(String adId) {
        this.adId = adId;
    }

    /**
     * Every event here is only a debug log line: the event name, a space, then the ad id.
     */
    public void sendPing() {
        Logger.debug(TAG, "ping " + adId);
    }

    public void sendStart() {
        Logger.debug(TAG, "start " + adId);
    }

    public void sendReady() {
        Logger.debug(TAG, "ready " + adId);
    }

    public void sendComplete() {
        Logger.debug(TAG, "complete " + adId);
    }
}
