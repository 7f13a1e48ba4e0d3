package com.velvovik.mediation.core;

import com.cleversolutions.ads.AdError;
import com.velvovik.sdk.AdErrorCode;

/**
 * An adapter that can also fetch bids from its network on the client.
 */
public abstract class MediationRtbAdapter extends MediationAdapterBase {

    /**
     * Volatile, so a change made on one thread is seen by loads on other threads without a lock.
     */
    private volatile boolean clientBidFlowDisabled = false;

    /**
     * A format the adapter does not override fails with code 10.
     */
    public MediationAdLoader fetchAdBid(MediationAdBidRequest request) {
        // Fails at once and returns null, like the format loads of MediationAdapterBase.
        request.onFailure(new AdError(AdErrorCode.CONFIGURATION_ERROR, "Format not implemented"));
        return null;
    }

    /**
     * Set once the network's bids are taken through the server instead.
     */
    public boolean isClientBidFlowDisabled() {
        return clientBidFlowDisabled;
    }

    public void setClientBidFlowDisabled(boolean disabled) {
        clientBidFlowDisabled = disabled;
    }
}
