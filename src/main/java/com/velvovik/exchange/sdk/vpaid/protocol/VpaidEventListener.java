/*
 * Callbacks for the ad lifecycle events loaded, started, paused, resumed, completed and error.
 */
package com.velvovik.exchange.sdk.vpaid.protocol;

public interface VpaidEventListener {

    void onAdLoaded();

    void onAdStarted();

    void onAdPaused();

    void onAdResumed();

    void onAdCompleted();

    void onAdError();
}
