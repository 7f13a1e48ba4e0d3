package com.velvovik.exchange.sdk.vpaid.enums;

/**
 * Sound of video ads: muted, or the device's volume.
 */
public enum VolumeMode {
    MUTED,
    DEFAULT;

    /**
     * The mode named by an ad ("muted" or "default", in any case); null for any other value.
     */
    public static VolumeMode fromValue(String value) {
        // A null value matches no mode, since equalsIgnoreCase(null) is false, so null is
        // returned.
        for (VolumeMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) return mode;
        }
        return null;
    }
}
