package com.velvovik.internal.content.nativead;

/**
 * Owner of a native ad's countdown: holds the running timer, which clears the field when it
 * finishes.
 */
public final class NativeAdContainer {

    /**
     * Null before a countdown starts and after it finishes.
     */
    public NativeCountdownTimer countdownTimer;
}
