/*
 * Holds the browser's closer, WebView settings and cookie configurator so the presenter gets them
 * together. The fields are package-private so the presenter can read them.
 */
package com.velvovik.exchange.sdk.utils.browser;

public class BrowserDependencies {

    final ActivityFinisher closer;
    final BrowserSettings settings;
    final CookieConfigurator cookies;

    public BrowserDependencies(ActivityFinisher closer, BrowserSettings settings, CookieConfigurator cookies) {
        this.closer = closer;
        this.settings = settings;
        this.cookies = cookies;
    }
}
