/*
 * Keeps one shared instance holding at most one volume listener, and notifyListener passes a
 * volume change to it if one is set. Every method is synchronized, and setListener replaces any
 * earlier listener.
 */
package com.velvovik.exchange.sdk.vpaid.volume;

public class VolumeMonitor {

    private static VolumeMonitor sharedInstance;

    private VolumeListener listener;

    private VolumeMonitor() {
    }

    public static synchronized VolumeMonitor getInstance() {

        if (sharedInstance == null) {
            sharedInstance = new VolumeMonitor();
        }

        return sharedInstance;
    }

    public synchronized void notifyListener() {

        if (listener != null) {

            // The callback runs while this monitor's lock is held.
            listener.onVolumeChanged();
        }
    }

    public synchronized void clearListener() {

        listener = null;
    }

    public synchronized void setListener(VolumeListener volumeListener) {

        listener = volumeListener;
    }

    public interface VolumeListener {

        void onVolumeChanged();
    }
}
