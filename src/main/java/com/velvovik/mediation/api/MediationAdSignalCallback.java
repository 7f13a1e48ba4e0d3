package com.velvovik.mediation.api;

import com.cleversolutions.ads.AdError;

/**
 * Receives the bidding signals a request collected.
 */
public interface MediationAdSignalCallback {

    void onSignalAdSuccess(String signalData);

    void onSignalAdFailure(AdError error);
}
