package com.velvovik.exchange.sdk.vpaid.enums;

/**
 * Sound of video ads: muted, or the device's volume.
 */
public enum VolumeMode {
    MUTED,
    DEFAULT
}
