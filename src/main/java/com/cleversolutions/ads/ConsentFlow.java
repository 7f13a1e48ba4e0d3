package com.cleversolutions.ads;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.velvovik.internal.services.Services;

/**
 * Settings of the consent flow: the dialog shown to collect the user's consent. A new flow is
 * enabled; a disabled flow passed to the manager builder turns off the automatic consent dialog.
 */
public class ConsentFlow {

    public interface OnDismissListener {
        /**
         * @param status 3 obtained, 4 not required, 5 unavailable, 10 internal failure,
         *               11 no internet connection, 12 no UI context, 13 another dialog is shown.
         */
        void onConsentFlowDismissed(int status);
    }

    /**
     * Fixed at construction; to change it, create a new flow.
     */
    private final boolean enabled;
    @Nullable
    private OnDismissListener dismissListener;
    /**
     * Keeps the activity referenced until it is set back to null.
     */
    @Nullable
    private Activity uiContext;
    @Nullable
    private String privacyPolicyUrl;
    private int debugGeography = 1;
    private boolean forceTesting;

    /**
     * Same as ConsentFlow(true): a new flow is enabled.
     */
    public ConsentFlow() {
        this(true);
    }

    public ConsentFlow(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(@Nullable OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Nullable
    public Activity getUiContext() {
        return uiContext;
    }

    public void setUiContext(@Nullable Activity activity) {
        this.uiContext = activity;
    }

    @Nullable
    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(@Nullable String url) {
        this.privacyPolicyUrl = url;
    }

    /**
     * Debug geography of the consent platform; 1 by default.
     */
    public int getDebugGeography() {
        return debugGeography;
    }

    public void setDebugGeography(int geography) {
        this.debugGeography = geography;
    }

    public boolean getForceTesting() {
        return forceTesting;
    }

    public void setForceTesting(boolean force) {
        this.forceTesting = force;
    }

    /**
     * Shows the consent dialog; with force it is shown even when the user's consent is known.
     */
    public void show(boolean force) {
        // Passes this flow itself, so its listener, UI context and other settings apply to this
        // show.
        Services.INSTANCE.getConsentManager().showFlow(this, force, false);
    }
}
