package com.velvovik.exchange.sdk.viewability;

import android.webkit.WebView;

import com.velvovik.exchange.sdk.utils.Logger;
import com.velvovik.exchange.sdk.viewability.baseom.OmidAdapter;

/**
 * Class for handling instances of HTML Ads Sessions.
 *
 */
public class HtmlViewabilitySession extends ViewabilitySession {
    private static final String TAG = HtmlViewabilitySession.class.getSimpleName();

    /**
     * Constructor for creation of objects.
     * @param omidAdapter link to the {@link OmidAdapter} which is used for sessions.
     */
    public HtmlViewabilitySession(OmidAdapter omidAdapter) {
        super(omidAdapter);
    }

    /**
     * Determines if the current session cannot be used for measurement collection.
     * @return true if the session is inactive
     */
    private boolean isSessionInactive() {
        return omidBridge == null || !omidBridge.isSessionActive();
    }

    protected void createAdEvents() {
        if (!isSessionInactive() && adSession != null) {
            adEvents = omidBridge.createAdEvents(adSession);
        }
    }

    /**
     * Starts the current session.
     *
     * @param webView The webView to be associated with the session.
     * @param mraid   whether the creative's events are owned by JavaScript.
     */
    public void startHtmlSession(WebView webView, boolean mraid) {
        if (isSessionInactive()) {
            return;
        }
        try {
            // Needs a Partner already stored in the bridge from an earlier createPartner call.
            final Object adSessionContext = omidBridge.createHtmlContext(webView);
            final Object owner = omidBridge.createOwner(mraid);
            // The same flag decides the owner, the creative type and the impression type.
            final Object adSessionConfiguration = omidBridge.createHtmlConfiguration(mraid, owner);
            adSession = omidBridge.createAdSession(adSessionConfiguration, adSessionContext);
            omidBridge.registerAdView(adSession, webView);
            createAdEvents();
            omidBridge.startSession(adSession);
        } catch (IllegalArgumentException e) {
            Logger.error("", e.getMessage());
        } catch (NullPointerException e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }
}
