package com.velvovik.mediation.core;

/**
 * A loader that the core starts on the main thread.
 */
public interface MediationAdLoaderUI extends MediationAdLoader {

    /**
     * Runs on the main thread, so a network that needs the UI thread can be called directly.
     */
    void loadAdUI(MediationAdUnitRequest request);
}
