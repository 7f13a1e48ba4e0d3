package com.velvovik.mediation.api;

import com.cleversolutions.ads.AdError;

/**
 * Receives the result of an adapter's initialization.
 */
public interface MediationInitAdCallback {

    void onInitAdSuccess();

    void onInitAdFailure(AdError error);
}
