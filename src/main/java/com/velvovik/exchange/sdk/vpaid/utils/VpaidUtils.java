package com.velvovik.exchange.sdk.vpaid.utils;

import android.content.Context;

/**
 * Process-wide setup of the VAST/VPAID player.
 */
public abstract class VpaidUtils {

    /**
     * The VAST player prepares each ad's media file itself, so there is nothing to prepare.
     */
    public static void init(Context context) {
    }
}
