package com.velvovik.mediation.core;

/**
 * A loader that the core starts on the calling, background thread.
 */
public interface MediationAdLoaderWork extends MediationAdLoader {

    /**
     * Runs off the main thread, so calls into a network that needs the UI thread must be posted
     * there.
     */
    void loadAd(MediationAdUnitRequest request);
}
