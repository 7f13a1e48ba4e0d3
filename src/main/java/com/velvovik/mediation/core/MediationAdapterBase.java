package com.velvovik.mediation.core;

import com.cleversolutions.ads.AdError;
import com.velvovik.sdk.AdErrorCode;
import com.velvovik.internal.content.AdInitRequest;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.mediation.MediationInfo;
import com.velvovik.mediation.MediationUserPrivacy;
import com.velvovik.mediation.api.MediationInitAdCallback;

import java.util.ArrayList;

/**
 * Base of a network adapter: initializes the network SDK once through its config and creates the
 * loaders of the formats it supports. A format an adapter does not override fails with code 10.
 */
public abstract class MediationAdapterBase implements DebugUnit {

    /**
     * Created with the adapter and never replaced, so getConfig and getInitRequest always return
     * the same object, and its lock guards the init state.
     */
    private final AdInitRequest config = new AdInitRequest();

    public abstract String getAdapterVersion();

    public abstract String getSDKVersion();

    /**
     * Empty when the adapter sets no minimum.
     */
    public String getMinSDKVersion() {
        return "";
    }

    public abstract Class<?> getActivityClass();

    /**
     * True once the initialization has succeeded.
     */
    public boolean isInitialized() {
        // State 2 is initialized; the states are listed in prepareIfAllowed.
        return config.getInitState() == 2;
    }

    /**
     * Flags of the bidding ways the adapter supports; 0 for none.
     */
    public int supportBidding() {
        return 0;
    }

    /**
     * Must end with request.onSuccess() or request.onFailure(), at once or later.
     */
    public abstract void initAds(MediationInitAdRequest request);

    public void collectSignals(MediationAdSignalRequest request) {
        // Fails at once, so a caller waiting for signals always gets an answer.
        request.onFailure(new AdError(AdErrorCode.CONFIGURATION_ERROR, "Signals not implemented"));
    }

    public void onUserPrivacyChanged(MediationUserPrivacy privacy) {
    }

    public void onMuteAdSoundsChanged(boolean muted) {
    }

    public void migrateToMediation(int sourceId) {
    }

    public void connectToOwnMediation(MediationInfo info) {
    }

    /**
     * Fails the request at once and returns null, so the core gets the failure and no loader.
     */
    public MediationAdLoader loadAd(MediationBannerAdRequest request) {
        request.onFailure(new AdError(AdErrorCode.CONFIGURATION_ERROR, "Format not implemented"));
        return null;
    }

    public MediationAdLoader loadAd(MediationInterstitialAdRequest request) {
        request.onFailure(new AdError(AdErrorCode.CONFIGURATION_ERROR, "Format not implemented"));
        return null;
    }

    public MediationAdLoader loadAd(MediationRewardedAdRequest request) {
        request.onFailure(new AdError(AdErrorCode.CONFIGURATION_ERROR, "Format not implemented"));
        return null;
    }

    public MediationAdLoader loadAd(MediationAppOpenAdRequest request) {
        request.onFailure(new AdError(AdErrorCode.CONFIGURATION_ERROR, "Format not implemented"));
        return null;
    }

    public MediationAdLoader loadAd(MediationNativeAdRequest request) {
        request.onFailure(new AdError(AdErrorCode.CONFIGURATION_ERROR, "Format not implemented"));
        return null;
    }

    /**
     * The adapter's config and init state; it exists from construction on.
     */
    public final AdInitRequest getConfig() {
        return config;
    }

    /**
     * The request the network SDK callbacks answer.
     */
    public final MediationInitAdRequest getInitRequest() {
        return config;
    }

    /**
     * Returns the init request when initialization must start now, with the callback queued for
     * its result; the caller then calls initialize() on it. Otherwise the callback is queued
     * while initialization runs, or told the result of a finished one, and null is returned.
     */
    public MediationMutableInitAdRequest prepareIfAllowed(String casId,
                                                                MediationInitAdCallback callback) {
        final AdInitRequest config = this.config;
        final int state;
        final AdError error;
        // States of AdInitRequest: 1 idle, 2 initialized, 3 failed, 10 in progress
        synchronized (config.getStateLock()) {
            state = config.getInitState();
            // Read together with the state under the lock, so the pair agrees when the callback is
            // answered below.
            error = config.getInitError();
            // Idle and in-progress both queue the callback; only idle goes on to start the work.
            if (state == 1 || state == 10) {
                if (callback != null) {
                    ArrayList<MediationInitAdCallback> callbacks = config.getPendingCallbacks();
                    if (callbacks == null) {
                        callbacks = new ArrayList<>();
                        config.setPendingCallbacks(callbacks);
                    }
                    callbacks.add(callback);
                }
                // Already running: the running initialization answers the queued callback.
                if (state == 10) return null;
                // Marked in progress at once, so a second caller waits instead of starting again.
                config.setInitState(10);
                // Stored before the caller runs initialize() on the returned request.
                config.setCasId(casId);
                return config;
            }
        }
        // Called outside the lock, so a callback that calls back into the adapter cannot deadlock
        // on the state lock.
        if (callback != null) {
            // Every state but 2 that reaches here is reported as a failure with the stored error.
            if (state == 2) callback.onInitAdSuccess();
            else callback.onInitAdFailure(error);
        }
        return null;
    }

    @Override
    public String getLogTag() {
        return config.getLogTag();
    }
}
