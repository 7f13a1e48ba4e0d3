/*
 * Delivers a loaded ad to its loader from a background task. The loader is held only weakly, so if
 * it has been collected the run does nothing. Before calling onAdLoaded, the task clears the
 * loaded flag. For a back fill ad it schedules a reload when auto load is on; for any other ad it
 * resets the reload attempt count.
 */
package com.velvovik.internal.content;

import android.util.Log;

import com.velvovik.internal.threads.BackgroundTask;
import com.velvovik.mediation.DebugUnitKt;
import com.velvovik.mediation.core.MediationAd;

import java.lang.ref.WeakReference;

public final class AdLoadedTask extends BackgroundTask {

    public final WeakReference<AdContentLoader> loaderRef;
    public final MediationAd ad;

    public AdLoadedTask(WeakReference<AdContentLoader> loaderRef, MediationAd ad) {
        super();
        this.loaderRef = loaderRef;
        this.ad = ad;
    }

    @Override
    public final void run() {
        AdContentLoader loader = this.loaderRef.get();
        this.thread = null;
        if (loader == null) return;
        MediationAd ad = this.ad;
        loader.loaded = false;
        // A negative CPM marks a back fill ad
        if (ad.getCostPerMille() < 0.0) {
            if (DebugUnitKt.isDebugLogEnabled(loader, Log.DEBUG)) {
                DebugUnitKt.debug(loader, ad.getSourceName() + ": Apply back fill ad", Log.DEBUG);
            }

            if (loader.autoLoadEnabled) {
                loader.scheduleReload();
            }
        } else {
            loader.reloadAttempts = 0;
        }
        try {
            loader.onAdLoaded(ad);
        } catch (AssertionError e) {
            throw e;
        } catch (Throwable e) {
            DebugUnitKt.debug(loader, "On Ad Loaded " + Log.getStackTraceString(e), Log.ERROR);
        }
    }
}
