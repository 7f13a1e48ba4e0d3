/*
 * Holds a fixed URL together with a public, mutable count and title.
 */
package com.velvovik.exchange.sdk.vpaid.models.vpaid;

public class VpaidPayload {
    public final String url;
    public int count;
    public String title;

    public VpaidPayload(String url) {
        this.url = url;
    }
}
