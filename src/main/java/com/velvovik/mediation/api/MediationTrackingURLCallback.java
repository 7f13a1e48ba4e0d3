package com.velvovik.mediation.api;

/**
 * Told when a tracking URL has been called.
 */
public interface MediationTrackingURLCallback {

    /**
     * Called with the URL that was requested; no failure is reported through this interface.
     */
    void onTrackingURLSuccess(String url);
}
