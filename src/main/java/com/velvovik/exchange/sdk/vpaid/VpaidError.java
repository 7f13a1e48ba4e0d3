package com.velvovik.exchange.sdk.vpaid;

/**
 * A failure of the VAST/VPAID player or loader.
 */
public class VpaidError extends Exception {

    /**
     * Carries only a message; VastLoader keeps the VAST error code to itself.
     */
    public VpaidError(String message) {
        super(message);
    }
}
