package com.velvovik.exchange.sdk.mraid;

/**
 * Receives the creative's error and warning messages, and the URLs it opens.
 */
public interface MraidMessageListener {
    void onError(String message);

    void onWarning(String message);

    void onOpenUrl(String url);
}
