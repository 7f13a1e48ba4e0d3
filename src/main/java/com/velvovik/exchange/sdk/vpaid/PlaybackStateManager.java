/*
 * Keeps one shared registry of playback listeners and broadcasts each paused or resumed state to
 * them in the order they were added. Callers get it through getInstance, register with
 * addListener, unregister with removeListener and notify with dispatchState.
 */
package com.velvovik.exchange.sdk.vpaid;

import java.util.ArrayList;

public class PlaybackStateManager {
    ArrayList listeners = new ArrayList();

    private PlaybackStateManager() {
    }

    private static PlaybackStateManager instance;

    /**
     * Builds the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static PlaybackStateManager getInstance() {
        if (instance == null) {
            instance = new PlaybackStateManager();
        }
        return instance;
    }

    public enum PlaybackState {
        PAUSED,
        RESUMED
    }

    public void removeListener(PlaybackStateListener playbackListener) {
        listeners.remove(playbackListener);
    }

    public void addListener(PlaybackStateListener playbackListener) {
        listeners.add(playbackListener);
    }

    /**
     * Only PAUSED calls onPause, while RESUMED or null calls onResume. The size is read once, so
     * listeners added during the loop are not called in this pass.
     */
    public void dispatchState(PlaybackState state) {
        ArrayList listeners = this.listeners;
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            PlaybackStateListener playbackListener = (PlaybackStateListener) listeners.get(i);
            if (state == PlaybackState.PAUSED) {
                playbackListener.onPause();
            } else {
                playbackListener.onResume();
            }
        }
    }
}
