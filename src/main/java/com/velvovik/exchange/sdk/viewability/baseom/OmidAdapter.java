/*
 * Defines an abstract bridge to an Open Measurement (OMID) SDK whose parameters and results are
 * typed as Object or raw Enum, leaving the concrete types to each subclass. The constructor posts
 * one task to the main looper. That task activates OMID through initOmid when isAvailable reports
 * it inactive, then builds a partner through createPartner. Because this setup runs later on the
 * main thread, isAvailable can still be false right after construction. Subclasses supply the
 * session, event, media-event, context and configuration operations.
 */
package com.velvovik.exchange.sdk.viewability.baseom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.velvovik.exchange.sdk.utils.Logger;

import java.util.List;

public abstract class OmidAdapter {

    /**
     * Holds the result of createPartner. It is written only by the constructor's main-thread task
     * and stays null if activation or partner creation fails.
     */
    private Object partner = null;

    private boolean enabled = true;

    public OmidAdapter(Application context) {
        // The log tag comes from the subclass, which is called while the base constructor runs;
        // "zs" is used when it returns null.
        final String logTag = getLogTag() != null ? getLogTag() : "zs";
        Handler handler = new Handler(Looper.getMainLooper());
        // OMID must be activated and the session created on the main thread
        handler.post(() -> {
            try {
                // Activation is skipped when OMID is already active, so constructing another
                // adapter does not reinitialise it.
                if (!isAvailable()) {
                    initOmid(context);
                }
            } catch (IllegalArgumentException e) {
                // A failed activation is logged rather than thrown. The partner step below then
                // runs only if isAvailable still reports true.
                Logger.error(logTag, "Could not initialise Omid");
            }
            // A partner is created at most once per adapter, and only when activation succeeded.
            if(isAvailable() && partner == null){
                try {
                    partner = createPartner();
                } catch (IllegalArgumentException e) {
                    Logger.error(logTag, "Could not initialise Omid");
                }
            }
        });
    }

    abstract public Object createNonSkippableVastProperties();
    abstract public Object createMediaEvents(Object adSession);
    abstract public void sendLoaded(Object adEvents, Object vastProperties);

    abstract public Object createVideoConfiguration();

    abstract public void sendImpression(Object adEvents);

    abstract public Object getPartner();

    abstract public void sendLoaded(Object adEvents);

    abstract public String getPartnerName();

    abstract public void startSession(Object adSession);

    abstract public String getPartnerVersion();

    abstract public void finishSession(Object adSession);

    abstract public String getLogTag();

    abstract public boolean isAvailable();

    abstract public boolean isSessionActive();

    abstract public Object createPartner();

    abstract public void initOmid(Application context);

    abstract public void sendVideoEvent(Enum videoEvent, Object mediaEvents);

    abstract public Object createSkippableVastProperties(Integer skipOffsetSeconds);

    abstract public Object createNativeContext(List verificationResources);

    abstract public Object createAdEvents(Object adSession);

    public abstract Object createAdSession(Object configuration, Object context);

    public abstract void registerAdView(Object adSession, View adView);

    public abstract void addObstructionWithReason(Object adSession, View view, Enum reason, String description);

    public abstract void sendVolumeChange(Object mediaEvents, float volume);

    public abstract void sendStart(Object mediaEvents, float duration, float volume);

    public abstract Object createHtmlContext(WebView webView);

    public abstract Object createOwner(boolean javascript);

    public abstract Object createHtmlConfiguration(boolean javascript, Object owner);
}
