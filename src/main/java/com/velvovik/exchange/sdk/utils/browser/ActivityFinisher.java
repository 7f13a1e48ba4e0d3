package com.velvovik.exchange.sdk.utils.browser;

/**
 * Closes the browser through its activity host.
 */
public class ActivityFinisher {

    private final CASXBrowserActivity.ActivityHost host;

    public ActivityFinisher(CASXBrowserActivity.ActivityHost host) {
        this.host = host;
    }

    public void close() {
        // Only forwards; what closing does is up to the host.
        host.onClose();
    }
}
