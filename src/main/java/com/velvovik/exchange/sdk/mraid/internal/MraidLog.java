/*
 * Static helpers that write to Android's log under one fixed tag, putting an optional sub-tag in
 * brackets before the text. Info and debug output appear only when MediationAdFactory reports dev
 * logs enabled, while errors and warnings are always written.
 */
package com.velvovik.exchange.sdk.mraid.internal;

import android.util.Log;

import com.velvovik.mediation.api.MediationAdFactory;

public abstract class MraidLog {
    public static void logError(String text) {
        Log.e("CAS.AI-MRAID", text);
    }

    public static void logInfoTagged(String tag, String text) {
        if (MediationAdFactory.INSTANCE.isDevLogsEnabled()) {
            // For example, tag "Load" and text "done" are logged as "[Load] done".
            Log.i("CAS.AI-MRAID", "[" + tag + "] " + text);
        }
    }

    public static void logInfo(String text) {
        if (MediationAdFactory.INSTANCE.isDevLogsEnabled()) {
            Log.i("CAS.AI-MRAID", text);
        }
    }

    public static void logWarningTagged(String tag, String text) {
        Log.w("CAS.AI-MRAID", "[" + tag + "] " + text);
    }

    public static void logWarning(String text) {
        Log.w("CAS.AI-MRAID", text);
    }

    public static void logDebug(String text) {
        if (MediationAdFactory.INSTANCE.isDevLogsEnabled()) {
            Log.d("CAS.AI-MRAID", text);
        }
    }

    public static void logDebugTagged(String tag, String text) {
        if (MediationAdFactory.INSTANCE.isDevLogsEnabled()) {
            Log.d("CAS.AI-MRAID", "[" + tag + "] " + text);
        }
    }
}
