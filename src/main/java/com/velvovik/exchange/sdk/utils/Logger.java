/*
 * Writes SDK messages to the Android log under one fixed tag and prefixes each message with the
 * caller's tag in brackets. Debug output appears only when dev logs are enabled in the mediation
 * factory.
 */
package com.velvovik.exchange.sdk.utils;

import android.util.Log;

import com.velvovik.mediation.api.MediationAdFactory;

public abstract class Logger {

    private static final String TAG_PREFIX = "EXCHANGE-SDK";

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable tr) {
        // For example, error("Net", "timeout") logs "[Net] timeout" under EXCHANGE-SDK, and a null
        // throwable adds no stack trace.
        Log.e(TAG_PREFIX, "[" + tag + "] " + message, tr);
    }

    public static void warning(String tag, String message) {
        warning(tag, message, null);
    }

    public static void warning(String tag, String message, Throwable tr) {
        Log.w(TAG_PREFIX, "[" + tag + "] " + message, tr);
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable tr) {
        if (MediationAdFactory.INSTANCE.isDevLogsEnabled()) {
            Log.d(TAG_PREFIX, "[" + tag + "] " + message, tr);
        }
    }
}
