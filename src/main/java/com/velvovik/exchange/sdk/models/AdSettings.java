package com.velvovik.exchange.sdk.models;

/**
 * Delivery settings of an ad.
 */
public class AdSettings {

    private final String url;

    public AdSettings(String url) {
        // Kept as given; AdResponse passes an empty string when "url" is absent.
        this.url = url;
    }

    /**
     * Where the creative is cached from; null or empty when it is not precached.
     */
    public String getUrl() {
        return url;
    }
}
