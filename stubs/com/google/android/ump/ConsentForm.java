// Stand-in for Google User Messaging Platform's ConsentForm: plain local replacement, not the real SDK.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A plain consent dialog. Either answer counts as a choice, so consent becomes obtained and the
 * answer is stored; the dismissal is reported once.
 */
public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onConsentFormDismissed(
                    new FormError(FormError.ErrorCode.INVALID_OPERATION, "Activity is destroyed."));
            return;
        }
        final boolean[] chosen = {false, false};
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners use your data to show personalised ads. "
                        + "Do you consent to this use of your data?")
                .setPositiveButton("Consent", (dialog, which) -> {
                    chosen[0] = true;
                    chosen[1] = true;
                })
                .setNegativeButton("Do not consent", (dialog, which) -> chosen[0] = true)
                .setCancelable(false)
                .setOnDismissListener(dialog -> {
                    if (chosen[0]) {
                        information.onFormChoice(chosen[1]);
                        listener.onConsentFormDismissed(null);
                    } else {
                        listener.onConsentFormDismissed(new FormError(
                                FormError.ErrorCode.INVALID_OPERATION, "Activity is destroyed."));
                    }
                })
                .show();
    }
}
