/*
 * Sends interstitial events as local broadcasts, tagging each Intent with this sender's broadcast
 * id under the casx_broadcastId extra.
 */
package com.velvovik.exchange.sdk.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvovik.exchange.sdk.utils.LocalBroadcaster;

public class BroadcastSender {

    private final long broadcastId;
    private final LocalBroadcaster broadcaster;

    /**
     * Takes the broadcaster directly; the public constructor gets it from
     * LocalBroadcaster.getInstance for the given context.
     */
    BroadcastSender(long broadcastId, LocalBroadcaster broadcaster) {
        this.broadcastId = broadcastId;
        this.broadcaster = broadcaster;
    }

    public BroadcastSender(Context context, long broadcastId) {
        this(broadcastId, LocalBroadcaster.getInstance(context));
    }

    public long getBroadcastId() {
        return broadcastId;
    }

    public void send(InterstitialEvents.Event action) {
        send(action, null);
    }

    public void send(InterstitialEvents.Event action, Bundle data) {
        Intent intent = new Intent(action.getAction());
        intent.putExtra("casx_broadcastId", broadcastId);
        // A null or empty bundle adds nothing, so the Intent carries only the action and the
        // broadcast id.
        if (data != null && !data.isEmpty()) {
            intent.putExtras(data);
        }
        broadcaster.sendBroadcast(intent);
    }

}
