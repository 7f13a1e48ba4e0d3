// Stand-in for Google User Messaging Platform's UserMessagingPlatform: plain local replacement, not the real SDK.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static ConsentInformation information;

    private UserMessagingPlatform() {
    }

    /**
     * One consent state per process.
     */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (information == null) {
            Context app = context.getApplicationContext();
            information = new ConsentInformation(app != null ? app : context);
        }
        return information;
    }

    /**
     * Builds the form when the last update made one available; answers on the main thread.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        ConsentInformation info = getConsentInformation(context);
        Handler main = new Handler(Looper.getMainLooper());
        if (info.isConsentFormAvailable()) {
            ConsentForm form = new ConsentForm(info);
            main.post(() -> successListener.onConsentFormLoadSuccess(form));
        } else {
            main.post(() -> failureListener.onConsentFormLoadFailure(new FormError(
                    FormError.ErrorCode.INTERNAL_ERROR, "No available form can be built.")));
        }
    }
}
