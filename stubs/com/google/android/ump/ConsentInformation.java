// Stand-in for Google User Messaging Platform's ConsentInformation: plain local replacement, not the real SDK.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Consent state of this process. An update answers from the request's debug settings, as there
 * is no consent server: an EEA debug geography needs consent, anything else does not.
 */
public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final Context context;
    private volatile int consentStatus = ConsentStatus.UNKNOWN;
    private volatile PrivacyOptionsRequirementStatus privacyOptionsStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    private volatile boolean formAvailable;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsStatus;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (activity.isFinishing() || activity.isDestroyed()) {
            main.post(() -> failureListener.onConsentInfoUpdateFailure(
                    new FormError(FormError.ErrorCode.INVALID_OPERATION, "Activity is destroyed.")));
            return;
        }
        ConsentDebugSettings debug = parameters.debugSettings;
        boolean eea = debug != null && debug.applies
                && debug.debugGeography == ConsentDebugSettings.DEBUG_GEOGRAPHY_EEA;
        synchronized (this) {
            if (eea) {
                if (consentStatus != ConsentStatus.OBTAINED) {
                    consentStatus = ConsentStatus.REQUIRED;
                }
                privacyOptionsStatus = PrivacyOptionsRequirementStatus.REQUIRED;
                formAvailable = true;
            } else {
                consentStatus = ConsentStatus.NOT_REQUIRED;
                privacyOptionsStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
                formAvailable = false;
            }
        }
        // As the real platform does, the IAB key tells other readers whether GDPR applies.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putInt("IABTCF_gdprApplies", eea ? 1 : 0).apply();
        main.post(successListener::onConsentInfoUpdateSuccess);
    }

    /**
     * Stores the choice as the TCF purpose consents, all ten given or refused, as the real
     * platform stores its TCF data.
     */
    void onFormChoice(boolean consent) {
        consentStatus = ConsentStatus.OBTAINED;
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString("IABTCF_PurposeConsents", consent ? "1111111111" : "0000000000").apply();
    }
}
