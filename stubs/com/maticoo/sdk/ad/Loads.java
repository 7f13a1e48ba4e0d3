// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.zmaticoo.sdk.base.common.ZMaticooAds;
import com.zmaticoo.sdk.flow.components.AdActivity;
import com.zmaticoo.sdk.flow.model.ComponentError;

/**
 * The rules every load of the stand-in follows, and the start of a full-screen ad; all answers
 * are posted to the main thread.
 */
final class Loads {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Loads() {
    }

    /**
     * Null when the placement can load: the SDK is initialized and the placement id is a number.
     */
    static ComponentError loadError(String placementId) {
        // No network request: fill rests on init and id form alone, unlike the real SDK.
        if (!ZMaticooAds.isSdkInitialized()) {
            return new ComponentError(2001, "The SDK is not initialized");
        }
        if (placementId == null || placementId.isEmpty()
                || !placementId.chars().allMatch(Character::isDigit)) {
            return new ComponentError(2002, "No ad for the placement '" + placementId + "'");
        }
        return null;
    }

    /**
     * Opens AdActivity for the ad from the application context.
     */
    static void show(Context context, String requestId, AdActivity.Presentation presentation) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, AdActivity.class)
                .putExtra(AdActivity.EXTRA_AD_ID, AdActivity.register(presentation))
                .putExtra(AdActivity.EXTRA_REQUEST_ID, requestId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
