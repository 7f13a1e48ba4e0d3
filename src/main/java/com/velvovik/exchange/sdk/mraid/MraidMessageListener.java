package com.velvovik.exchange.sdk.mraid;

/**
 * Receives MRAID messages at three levels: error, warning and debug.
 */
public interface MraidMessageListener {
    void onError(String message);

    void onWarning(String message);

    void onDebug(String message);
}
