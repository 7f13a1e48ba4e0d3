/*
 * Callbacks that a component implements to hear when playback pauses or resumes.
 */
package com.velvovik.exchange.sdk.vpaid;

public interface PlaybackStateListener {
    void onPause();

    void onResume();
}
