/*
 * Declares player controls that an implementation carries out: playback, muting, skipping, source,
 * script evaluation, messaging, event reporting, flags and posting work to the UI thread.
 */
package com.velvovik.exchange.sdk.vpaid.protocol;

public interface VpaidBridge {

    void release();

    void play();

    void pause();

    void resume();

    void skip();

    void setSource(String url);

    void setMuted(boolean isMuted);

    void stop();

    void unmute();

    void evaluateScript(String jsAPI);

    void sendMessage(String message);

    void runOnUiThread(Runnable action);

    void reportEvent(String eventType, int errorCode, boolean shouldContinue);

    void setFlag(String flag, boolean value);
}
