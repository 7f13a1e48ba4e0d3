package com.velvovik.exchange.sdk.vpaid.utils;

/**
 * Told the result of a script a player runs in its creative.
 */
public interface NativeCallback {
}
