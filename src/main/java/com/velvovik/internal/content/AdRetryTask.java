/*
 * Retries an ad request for a weakly held loader when auto load is on. It does nothing if the
 * loader was collected or Services reports the task as cancelled.
 */
package com.velvovik.internal.content;

import android.util.Log;

import com.velvovik.internal.services.Services;
import com.velvovik.internal.threads.BackgroundTask;
import com.velvovik.mediation.DebugUnitKt;

import java.lang.ref.WeakReference;

public final class AdRetryTask extends BackgroundTask {

    public final WeakReference<AdContentLoader> loaderRef;

    public AdRetryTask(WeakReference<AdContentLoader> loaderRef) {
        super();
        this.loaderRef = loaderRef;
    }

    @Override
    public final void run() {
        AdContentLoader loader = this.loaderRef.get();
        this.thread = null;
        if (loader == null || Services.isCancelled(this)) return;
        if (loader.autoLoadEnabled) {
            // The log shows reloadAttempts unchanged, since this task never updates it;
            // AdLoadedTask resets it to zero after a non back fill ad.
            DebugUnitKt.debug(loader, "Automatic request retry #" + loader.reloadAttempts, Log.DEBUG);
            loader.loadMode = 1;
            loader.retryLoad(loader.loader);
        }
    }
}
