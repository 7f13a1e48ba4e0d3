package com.velvovik.exchange.sdk.vpaid.utils;

import android.content.Context;

/**
 * Process-wide setup of the VAST/VPAID player.
 */
public abstract class VpaidUtils {

    /**
     * The player is not part of this SDK build yet, so there is nothing to prepare.
     */
    public static void init(Context context) {
    }
}
