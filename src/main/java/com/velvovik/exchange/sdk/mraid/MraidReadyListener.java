/*
 * Callback with a single method, onReady, for signalling readiness.
 */
package com.velvovik.exchange.sdk.mraid;

public interface MraidReadyListener {

    void onReady();
}
