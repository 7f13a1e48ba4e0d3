package com.velvovik.exchange.sdk.utils;

import com.velvovik.exchange.sdk.models.AdResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loaded ads by key, from their load until their ad is destroyed; the screen that shows an ad takes
 * it from here.
 */
public abstract class AdCache {

    /**
     * Shared by every caller in the process; ConcurrentHashMap allows no null key or value, so put
     * needs both.
     */
    private static final Map<String, AdResponse> ads = new ConcurrentHashMap<>();

    public static void put(String key, AdResponse ad) {
        ads.put(key, ad);
    }

    public static AdResponse get(String key) {
        return key == null ? null : ads.get(key);
    }

    public static void remove(String key) {
        ads.remove(key);
    }
}
