package com.velvovik.exchange.sdk.utils;

import com.velvovik.exchange.sdk.ExchangeSdk;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.vpaid.enums.VolumeMode;

public abstract class VideoVolume {

    /**
     * When soundAllowed is false the result is always MUTED; otherwise the response's volume mode
     * wins if it maps to a known VolumeMode, else the SDK-wide sound mode is used.
     */
    public static VolumeMode resolveVolume(AdResponse adResponse, boolean soundAllowed) {
        if (soundAllowed) {
            // An unrecognised value makes fromValue return null, so the check falls back to
            // settings instead of returning null.
            if (adResponse != null && adResponse.getVolumeMode() != null &&
                    VolumeMode.fromValue(adResponse.getVolumeMode()) != null) {
                return VolumeMode.fromValue(adResponse.getVolumeMode());
            } else {
                return ExchangeSdk.getAdSoundMode();
            }
        } else {
            return VolumeMode.MUTED;
        }
    }
}
