package com.velvovik.exchange.sdk.viewability.baseom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.velvovik.exchange.sdk.utils.Logger;

import java.util.List;

/**
 * Base for an Open Measurement adapter; subclasses bind the abstract hooks to a concrete library.
 */
public abstract class OmidAdapter {

    private Object adSession = null;

    private boolean enabled = true;

    public OmidAdapter(Application context) {
        // getLogTag is called before the subclass constructor has run, so a null result falls back
        // to "zs".
        final String logTag = getLogTag() != null ? getLogTag() : "zs";
        Handler handler = new Handler(Looper.getMainLooper());
        // OMID must be activated and the session created on the main thread
        handler.post(() -> {
            try {
                // Activation is attempted only once; a later construction skips initOmid when the
                // library already reports available.
                if (!isAvailable()) {
                    initOmid(context);
                }
            } catch (IllegalArgumentException e) {
                Logger.error(logTag, "Could not initialise Omid");
            }
            // A session is created at most once per adapter, and only when activation succeeded.
            if(isAvailable() && adSession == null){
                try {
                    adSession = createSession();
                } catch (IllegalArgumentException e) {
                    Logger.error(logTag, "Could not initialise Omid");
                }
            }
        });
    }

    abstract public Object getPartner();
    abstract public Object createContext(Object partner);
    abstract public void attachEvents(Object adSession, Object adEventsDisableForImageFormat);

    abstract public Object getAdEvents();

    abstract public void setAdEvents(Object adEvents);

    abstract public Object getMediaEvents();

    abstract public void setMediaEvents(Object mediaEvents);

    abstract public String getVersion();

    abstract public void setVersion(Object omidPartner);

    abstract public String getPartnerName();

    abstract public void setPartnerName(Object omidPartner);

    abstract public String getLogTag();

    abstract public boolean isAvailable();

    abstract public boolean isSessionActive();

    abstract public Object createSession();

    abstract public void initOmid(Application context);

    abstract public void sendVideoEvent(Enum videoEvent, Object data);

    abstract public Object createSessionWithId(Integer css);

    abstract public Object createSessionForViews(List viewsWithContent);

    abstract public Object createSessionFor(Object webview);

    public abstract Object createSessionWith(Object partner, Object context);

    public abstract void addFriendlyObstruction2(Object adSession, View videoOverlay);

    public abstract void addObstructionWithReason(Object adSession, View videoOverlay, Enum controls, String elements);

    public abstract void setDuration(Object adEvents, float value);

    public abstract void setVideoVolume(Object adSession, float volume, float value);

    public abstract Object createHtmlSession(WebView webView);

    public abstract Object createSessionFlag(boolean flag);

    public abstract Object createSessionFlagged(boolean flag, Object value);
}
