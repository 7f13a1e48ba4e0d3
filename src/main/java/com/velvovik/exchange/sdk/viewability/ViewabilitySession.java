package com.velvovik.exchange.sdk.viewability;

import android.view.View;

import com.velvovik.exchange.sdk.utils.Logger;
import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;
import com.velvovik.exchange.sdk.viewability.baseom.OmidAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for handling instances of Ads Sessions.
 */
public abstract class ViewabilitySession {

    private static final String TAG = ViewabilitySession.class.getSimpleName();

    /**
     * Holds whatever the subclass passes in; OmidSdkBridge.createNativeContext casts each entry
     * to OmidPartner.
     */
    protected final List verificationResources = new ArrayList();
    final OmidAdapter omidBridge;

    /* Ad Session reference. */
    protected Object adSession;

    /* Ad Events reference. */
    protected Object adEvents;

    /**
     * Constructor for creation of objects.
     * @param omidAdapter link to the {@link OmidAdapter} which is used for sessions.
     */
    public ViewabilitySession(OmidAdapter omidAdapter) {
        this.omidBridge = omidAdapter;
    }

    /**
     * Determines if the current session cannot be used for measurement collection.
     * @return true if the session is inactive
     */
    private boolean isSessionInactive() {
        // A null bridge counts as inactive, so every public method becomes a no-op instead of
        // throwing.
        return omidBridge == null || !omidBridge.isSessionActive();
    }

    /**
     * Notifies that ad has loaded.
     */
    public void notifyLoaded() {
        // Sends the plain loaded event with no VAST properties; VideoViewabilitySession overrides
        // this to attach them.
        if (isSessionInactive() || adEvents == null) {
            return;
        }

        try {
            omidBridge.sendLoaded(adEvents);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Logger.error(TAG, e.getMessage());
        }
    }


    /**
     * Notifies that Ad Session has stopped.
     */
    public void finishSession() {
        // Returns early when no session was started or it was already finished, so finish reaches
        // the session at most once.
        if (isSessionInactive() || adSession == null) {
            return;
        }
        try {
            omidBridge.finishSession(adSession);
        } catch (RuntimeException e) {
            Logger.error(TAG, e.getMessage());
        }
        // Cleared even when finish threw, so later calls see no session and skip further work.
        adSession = null;
    }

    /**
     * Notifies about impression.
     */
    public void notifyImpression() {
        if (isSessionInactive() || adEvents == null) {
            return;
        }

        try {
            omidBridge.sendImpression(adEvents);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Adds a friendly obstruction to video ad registered in the session.
     */
    public void addFriendlyObstruction(View view, ObstructionReason purpose, String description) {
        // Obstructions can only be added once startSession or startHtmlSession has created
        // adSession; earlier calls are dropped silently.
        if (isSessionInactive() || view == null || adSession == null) {
            return;
        }
        omidBridge.addObstructionWithReason(adSession, view, purpose, description);
    }

}
