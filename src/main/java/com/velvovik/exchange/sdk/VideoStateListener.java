/*
 * Callbacks for video state: start, skip, finish, pause, resume, fullscreen and mute changes.
 */
package com.velvovik.exchange.sdk;

public interface VideoStateListener {

    void onStart();

    void onSkip();

    void onFinish();

    void onFullscreenChanged(boolean fullscreen);

    void onPause();

    void onResume();

    void onMuteChanged(boolean muted);
}
