package com.velvovik.exchange.sdk.models;

/**
 * A delay of the ad's screen in seconds (the close control of HTML ads, the skip control of video
 * ads), applied only when enabled.
 */
public class AdDisplayConfig {

    private final Integer value;
    private final boolean enabled;

    public AdDisplayConfig(Integer value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    /**
     * The delay in seconds, 0 when disabled.
     */
    public int getDelay() {
        // A null value gives 0 even when enabled, so callers never unbox a null.
        return enabled && value != null ? value : 0;
    }
}
