package com.velvovik.exchange.sdk.vpaid.response;

import android.content.Context;

import com.velvovik.exchange.sdk.vpaid.VpaidError;
import com.velvovik.exchange.sdk.vpaid.models.vpaid.VpaidSize;

/**
 * Loads a VAST document, given inline or by URL, for a player of the given size.
 */
public class VastLoader {

    public interface Callback {
        void onError(VpaidError error);
    }

    public VastLoader(Context context, VpaidSize size) {
    }

    /**
     * VAST playback is not part of this SDK build yet, so every load fails.
     */
    public void load(String urlOrXml, Callback callback) {
        callback.onError(new VpaidError("VAST ads are not supported"));
    }
}
