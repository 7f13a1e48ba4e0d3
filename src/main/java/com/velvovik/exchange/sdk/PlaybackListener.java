/*
 * Callbacks for video playback: preparation, buffering percent, elapsed seconds, finish,
 * dismissal.
 */
package com.velvovik.exchange.sdk;

public interface PlaybackListener {
    void onPrepared();

    void onDismissed();

    void onBufferingProgress(int percent);

    void onPlaybackFinished();

    void onTimeChanged(int seconds);
}
