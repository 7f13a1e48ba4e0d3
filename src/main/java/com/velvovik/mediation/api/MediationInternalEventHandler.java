package com.velvovik.mediation.api;

/**
 * Receives the state changes of the mediation units.
 */
public interface MediationInternalEventHandler {

    /**
     * @param type 0 for a core unit, 1 for a bidding unit, 2 for a waterfall unit
     */
    void onEvent(MediationInternalEventUnit unit, int type);
}
