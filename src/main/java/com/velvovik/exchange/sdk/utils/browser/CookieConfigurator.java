/*
 * Wraps a CookieManager, rejecting null when constructed, and turns on third-party cookies for a
 * given WebView; both entry points throw NullPointerException for null input.
 */
package com.velvovik.exchange.sdk.utils.browser;

import android.webkit.CookieManager;
import android.webkit.WebView;

public class CookieConfigurator {

    private final CookieManager cookieManager;

    public CookieConfigurator(CookieManager cookieManager) {
        if (cookieManager == null) {
            throw new NullPointerException("CookieManager can not be null");
        }
        this.cookieManager = cookieManager;
    }

    public void enableThirdPartyCookies(WebView webView) {
        if (webView == null) {
            throw new NullPointerException("WebView can not be null");
        }
        // This setting applies per WebView, so each WebView needs its own call.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
