package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdListener;

/**
 * A fullscreen ad: interstitial, rewarded or app open.
 */
public interface MediationScreenAd extends MediationAd {

    /**
     * Events of the show are reported to the listener passed here.
     */
    void showScreen(MediationAdListener listener);
}
