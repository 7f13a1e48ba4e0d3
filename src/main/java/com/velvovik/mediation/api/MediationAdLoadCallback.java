package com.velvovik.mediation.api;

import com.cleversolutions.ads.AdError;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdLoader;
import com.velvovik.mediation.core.MediationAdUnitRequest;

/**
 * Receives the result of a request's load.
 */
public interface MediationAdLoadCallback extends DebugUnit {

    /**
     * The loader is null when the request created none.
     */
    void onAdLoadBegin(MediationAdUnitRequest request, MediationAdLoader loader);

    void onAdLoadSuccess(MediationAdUnitRequest request, MediationAd ad);

    void onAdLoadFailure(MediationAdUnitRequest request, AdError error);
}
