/*
 * A single shared instance delivers intents by action to receivers inside this process.
 * registerReceiver stores each receiver with its filter in a concurrent map. sendBroadcast posts
 * one task to the main looper, and that task calls onReceive for each receiver whose filter lists
 * the intent's action.
 */
package com.velvovik.exchange.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Broadcasts within this process: each intent reaches, on the main thread, the receivers
 * registered for its action.
 */
public class LocalBroadcaster {

    private static LocalBroadcaster instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registering the same receiver again replaces its earlier filter. The map is concurrent, so
     * receivers can register while a delivery is walking it.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private LocalBroadcaster(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance holds no activity.
            instance = new LocalBroadcaster(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(Intent intent) {
        // Delivery happens later, so it reaches the receivers registered when the posted task
        // runs, not those registered at the time of the call.
        handler.post(() -> {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().hasAction(intent.getAction())) {
                    entry.getKey().onReceive(context, intent);
                }
            }
        });
    }
}
