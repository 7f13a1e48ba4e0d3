package com.velvovik.exchange.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One pending task on the main thread, run once after its delay unless stopped first.
 */
public class AdTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public void start(long delayMs, Runnable task) {
        // Cancels any pending task first, so one timer never has more than one task queued.
        stop();
        this.task = task;
        handler.postDelayed(task, delayMs);
    }

    public void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
