package com.velvovik.mediation.core;

import android.view.View;

import com.velvovik.mediation.api.MediationAdListener;

/**
 * An ad shown in a view of the banner.
 */
public interface MediationBannerAd extends MediationAd {

    /**
     * The view's events are reported to the listener passed here.
     */
    View createView(MediationBannerAdRequest request, MediationAdListener listener);
}
