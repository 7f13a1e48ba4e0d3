/*
 * Holds device data for ad requests: screen width and height as decimal strings plus display
 * density, read from the application context at construction and again on each refreshScreenSize
 * call. User agent and advertising-ID values are read live from ExchangeSdk.targeting, so that
 * field must be set before those getters run. A battery receiver records the charging state and
 * then unregisters itself on the main thread, with lock guarding the registration flag.
 */
package com.velvovik.exchange.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.velvovik.exchange.sdk.utils.DisplayUtils;

public class DeviceInfo {
    private String width;
    private String height;
    private float density;
    private final Context context;
    private boolean charging = false;
    private final Object lock = new Object();
    private boolean receiverRegistered = false;
    /**
     * On a broadcast, charging becomes true only for charging or full status; the unregister is
     * posted to the main looper, and receiverRegistered is cleared in finally so even a failed
     * unregister marks it off.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            synchronized (lock) {
                if (DeviceInfo.this.context != null && receiverRegistered) {
                    final Context registeredContext = DeviceInfo.this.context;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        synchronized (lock) {
                            try {
                                registeredContext.unregisterReceiver(batteryReceiver);
                            } catch (IllegalArgumentException e) {
                                // Receiver is not registered
                            } finally {
                                receiverRegistered = false;
                            }
                        }
                    });
                }
            }
        }
    };

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
        refreshScreenSize();
    }

    /**
     * Sizes are kept as strings, e.g. a 1080 by 2400 screen gives width "1080" and height "2400";
     * density keeps its previous value when context is null.
     */
    public void refreshScreenSize() {
        Point screenSize = new DisplayUtils().getScreenSize(context);
        width = Integer.toString(screenSize.x);
        height = Integer.toString(screenSize.y);
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
    }

    public String getUserAgent() {
        return ExchangeSdk.targeting.getDeviceUserAgent();
    }

    public boolean isAdvertIdTrackingEnabled() {
        return ExchangeSdk.targeting.getAdvertIdTracking() == 1;
    }

    public String getAdvertId() {
        return ExchangeSdk.targeting.getAdvertId();
    }
}
