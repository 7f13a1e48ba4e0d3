package com.velvovik.exchange.sdk.viewability;

import android.view.View;

import com.velvovik.exchange.sdk.utils.Logger;
import com.velvovik.exchange.sdk.viewability.baseom.OmidAdapter;
import com.velvovik.exchange.sdk.viewability.baseom.VideoEvent;

import java.util.List;

/**
 * Class for handling instances of Video Ads Sessions.
 */
public class VideoViewabilitySession extends ViewabilitySession {
    private static final String TAG = VideoViewabilitySession.class.getSimpleName();

    /**
     * A null or negative value gives non-skippable VAST properties; zero or more makes the media
     * skippable.
     */
    private final Integer skipOffset;
    private Object mediaEvents;

    /**
     * These once-flags stop repeated progress events; pause, resume, skip and click have no flag
     * and can repeat.
     */
    private boolean startSent = false;
    private boolean firstQuartileSent = false;
    private boolean midpointSent = false;
    private boolean thirdQuartileSent = false;
    private boolean completeSent = false;
    /**
     * The muted state last reported, by sendStart and then setMuted; a setMuted with the same
     * state sends no volume change.
     */
    private boolean muted = true;

    /**
     * Constructor for creation of objects.
     * @param omidAdapter link to the {@link OmidAdapter} which is used for sessions.
     * @param skipOffset the skip offset.
     */
    public VideoViewabilitySession(OmidAdapter omidAdapter, Integer skipOffset) {
        super(omidAdapter);
        this.skipOffset = skipOffset;
    }

    /**
     * Determines if the current session cannot be used for measurement collection.
     * @return true if the session is inactive
     */
    private boolean isSessionInactive() {
        return omidBridge == null || !omidBridge.isSessionActive();
    }

    /**
     * Sends information about video midpoint event.
     */
    public void sendMidpoint() {
        try {
            // Returns before the flag is set, so an event dropped here can still be sent once
            // media events exist.
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }

            if (!midpointSent) {
                omidBridge.sendVideoEvent(VideoEvent.MIDPOINT, mediaEvents);
                // Set only after a successful send; if the send throws, a later call tries again.
                midpointSent = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sends information about video pause event.
     */
    public void sendPause() {
        try {
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }
            omidBridge.sendVideoEvent(VideoEvent.PAUSE, mediaEvents);

        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sends information about video resume event.
     */
    public void sendResume() {
        try {
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }
            omidBridge.sendVideoEvent(VideoEvent.RESUME, mediaEvents);

        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sends information about video skip event.
     */
    public void sendSkip() {
        try {
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }
            omidBridge.sendVideoEvent(VideoEvent.SKIPPED, mediaEvents);

        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sends information about video third quartile event.
     */
    public void sendThirdQuartile() {
        try {
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }
            if (!thirdQuartileSent) {
                omidBridge.sendVideoEvent(VideoEvent.THIRD_QUARTILE, mediaEvents);
                thirdQuartileSent = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Notifies that the video ad has loaded, with skippable or non-skippable VAST properties
     * depending on the skip offset.
     */
    @Override
    public void notifyLoaded() {
        try {
            if (isSessionInactive()) {
                return;
            }

            // Example: skipOffset 5 gives skippable properties with a 5-second offset; null or -1
            // gives non-skippable ones.
            Object vastPropertyParams = skipOffset != null && skipOffset > -1
                    ? omidBridge.createSkippableVastProperties(skipOffset)
                    : omidBridge.createNonSkippableVastProperties();

            if (adEvents != null) {
                omidBridge.sendLoaded(adEvents, vastPropertyParams);
            }
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    protected void createAdEvents() {
        if (!isSessionInactive() && adSession != null) {
            adEvents = omidBridge.createAdEvents(adSession);
        }
    }

    protected void createMediaEvents() {
        try {
            if (isSessionInactive() || adSession == null) {
                return;
            }
            // Leaves mediaEvents null if creation throws, which turns every later send into a
            // no-op.
            mediaEvents = omidBridge.createMediaEvents(adSession);
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sends information about video click event.
     */
    public void sendClick() {
        try {
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }
            omidBridge.sendVideoEvent(VideoEvent.CLICK, mediaEvents);
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sends information about video complete event.
     */
    public void sendComplete() {
        try {
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }
            if (!completeSent) {
                omidBridge.sendVideoEvent(VideoEvent.COMPLETE, mediaEvents);
                completeSent = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sends information about video first quartile event.
     */
    public void sendFirstQuartile() {
        try {
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }
            if (!firstQuartileSent) {
                omidBridge.sendVideoEvent(VideoEvent.FIRST_QUARTILE, mediaEvents);
                firstQuartileSent = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sends information about the start of the video with specified duration and muted state.
     *
     * @param duration current duration of an ad.
     * @param muted  current value of muted state.
     */
    public void sendStart(float duration, boolean muted) {
        try {
            if (isSessionInactive() || mediaEvents == null) {
                return;
            }
            if (!startSent) {
                // Muted is reported as volume 0 and unmuted as volume 1.
                omidBridge.sendStart(mediaEvents, duration, muted ? 0f : 1f);
                this.muted = muted;
                startSent = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Starts the current session.
     *
     * @param view  top-most view in view hierarchy containing all other views in the session.
     * @param friendlyObstructionHandlers a {@link java.util.List} of verification script resources to add to the session.
     */
    public void startSession(final View view, final List friendlyObstructionHandlers) {
        if (isSessionInactive()) {
            return;
        }
        // Added even if session creation then fails, so repeated calls build up duplicate entries.
        verificationResources.addAll(friendlyObstructionHandlers);
        try {
            final Object adSessionContext = omidBridge.createNativeContext(verificationResources);
            final Object adSessionConfiguration = omidBridge.createVideoConfiguration();
            adSession = omidBridge.createAdSession(adSessionConfiguration, adSessionContext);
            // The view is registered before events are created and before the session starts.
            omidBridge.registerAdView(adSession, view);

            createAdEvents();
            createMediaEvents();
            // Starts the session last, after AdEvents and MediaEvents exist.
            omidBridge.startSession(adSession);
        } catch (final Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }

    /**
     * Sets the muted state to the current session.
     *
     * @param muted new muted state.
     */
    public void setMuted(boolean muted) {
        try {
            // Repeating the current state sends nothing.
            if (isSessionInactive() || muted == this.muted) {
                return;
            }
            this.muted = muted;
            // No volume change is reported after completion, though the new state is still stored.
            if (mediaEvents != null && !completeSent) {
                omidBridge.sendVolumeChange(mediaEvents, muted ? 0f : 1f);
            }
        } catch (Exception e) {
            Logger.error(TAG, "OM SDK Ad Session - Exception", e);
        }
    }
}
