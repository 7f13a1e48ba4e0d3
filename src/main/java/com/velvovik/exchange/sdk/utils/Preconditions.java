/*
 * Tests a boolean condition and, when it fails, either throws IllegalArgumentException or logs the
 * message under TAG and returns false, depending on a flag.
 */
package com.velvovik.exchange.sdk.utils;

public abstract class Preconditions {

    private static final String TAG = "zx";

    // Throws when throwException is set, otherwise logs the message and returns false.
    private static boolean check(boolean value, boolean throwException, String message) {
        if (value) {
            return true;
        }

        if (throwException) {
            throw new IllegalArgumentException(message);
        }

        Logger.error(TAG, message);
        return false;
    }

    public static abstract class Require {

        /**
         * Private and not assigned anywhere in this class, so it stays false and require logs and
         * returns false rather than throwing.
         */
        private static boolean throwOnFailure;

        public static boolean require(boolean value, String message) {
            return Preconditions.check(value, throwOnFailure, message);
        }
    }

}
