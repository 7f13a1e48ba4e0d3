package com.velvovik.exchange.sdk.utils.browser;

import android.webkit.WebView;

/**
 * The WebView settings pages in the browser need.
 */
public class BrowserSettings {

    public void applyTo(WebView webView) {
        // Only JavaScript is set; every other setting keeps its WebView default.
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
