package com.velvovik.mediation.api;

import android.app.Activity;

import com.cleversolutions.ads.AdError;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.sdk.AdFormat;

/**
 * Receives the events of a loaded ad, from its show to its dismiss.
 */
public interface MediationAdListener extends DebugUnit {

    void onAdShowed(MediationAd ad);

    void onAdImpression(MediationAd ad);

    void onAdClicked(MediationAd ad);

    void onAdDismissed(MediationAd ad);

    void onAdFailedToShow(MediationAd ad, AdError error);

    void onAdExpired(MediationAd ad);

    void onUserEarnedReward(MediationAd ad);

    /**
     * Returns null, after failing the show with error 13, when no live activity is available.
     */
    Activity requireUIContext(MediationAd ad);

    ContextService getContextService();

    AdFormat getFormat();

    String getPlacement();

    String getServerSideVerificationData();
}
