package com.velvovik.mediation.api;

import com.cleversolutions.ads.AdError;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.mediation.MediationInfo;

/**
 * Read-only view of one mediation unit and its state.
 */
public interface MediationInternalEventUnit extends DebugUnit {

    MediationInfo getNetworkInfo();

    /**
     * 1 initial, 2 idle, 10 loading, 11 single ad presented, 12 waiting after a failure,
     * 15 paused, 16 ignored.
     */
    int getStatus();

    String getSourceName();

    double getCostPerMille();

    int getRevenuePrecision();

    /**
     * The last load error; null after a success.
     */
    AdError getError();

    String getVersionInfo();

    boolean isAdCached();

    /**
     * Switches the unit between ignored and idle.
     */
    void toggleIgnoreMode();
}
