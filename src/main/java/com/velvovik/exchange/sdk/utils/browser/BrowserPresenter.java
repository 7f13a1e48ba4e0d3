/*
 * Connects the browser screen to its WebView. attach sets the settings, cookies and clients.
 * loadUrl starts navigation or closes the browser. The button handlers act on the WebView. attach
 * has to come before loadUrl, because loadUrl closes the browser when it has no WebView. destroy
 * drops both references, and after that every method that checks webView does nothing.
 */
package com.velvovik.exchange.sdk.utils.browser;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvovik.exchange.sdk.utils.IntentOpener;

/**
 * Navigation of the in-app browser: web pages load in its WebView, other schemes (store, phone,
 * mail) go to the app that handles them. Without a URL there is nothing to show and the browser
 * closes.
 */
public class BrowserPresenter {

    private final BrowserDependencies dependencies;
    private final ClipboardHelper clipboardHelper;
    private final ClipboardManager clipboard;
    private BrowserView view;
    private WebView webView;

    public BrowserPresenter(BrowserDependencies dependencies, ClipboardHelper clipboardHelper,
                            ClipboardManager clipboard) {
        this.dependencies = dependencies;
        this.clipboardHelper = clipboardHelper;
        this.clipboard = clipboard;
    }

    public void attach(BrowserView view, WebView webView) {
        this.view = view;
        this.webView = webView;
        dependencies.settings.applyTo(webView);
        dependencies.cookies.enableThirdPartyCookies(webView);
        // Page start and finish both refresh the address bar and the back/forward buttons. The
        // null check covers callbacks that arrive after destroy.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                if (BrowserPresenter.this.view == null) return;
                BrowserPresenter.this.view.showProgress();
                showLocation(url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (BrowserPresenter.this.view == null) return;
                BrowserPresenter.this.view.hideProgress();
                showLocation(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Returning true stops the WebView from loading a non-web link that has been
                // handed to another app. Links with an http or https scheme load in place.
                return openOutside(request.getUrl());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (BrowserPresenter.this.view != null) BrowserPresenter.this.view.updateProgress(newProgress);
            }
        });
    }

    public void loadUrl(String url) {
        // An empty URL, or a call made before attach, leaves nothing to show, so the browser
        // closes.
        if (TextUtils.isEmpty(url) || webView == null) {
            dependencies.closer.close();
            return;
        }
        Uri uri = Uri.parse(url);
        // When the first URL opens in another app, such as a store or phone link, no page would
        // ever appear here, so the browser closes.
        if (openOutside(uri)) {
            dependencies.closer.close();
            return;
        }
        webView.loadUrl(url);
        showLocation(url);
    }

    /**
     * True when the URI is not a web page and was handed to another app.
     */
    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        // A URI with no scheme is not http or https either, so it is handed to another app too.
        if ("http".equals(scheme) || "https".equals(scheme)) return false;
        new IntentOpener(webView.getContext()).openUri(uri);
        return true;
    }

    private void showLocation(String url) {
        Uri uri = Uri.parse(url);
        view.setHostname(uri.getHost());
        view.setSecure("https".equals(uri.getScheme()));
        // The back and forward states are read again on every location change, so they follow the
        // WebView's history.
        view.setBackEnabled(webView.canGoBack());
        view.setForwardEnabled(webView.canGoForward());
    }

    public void onHostnameLongClick() {
        // Copies the page now on screen, not the URL first loaded. ClipboardHelper skips a null
        // URL.
        if (webView != null) clipboardHelper.copy(clipboard, webView.getUrl());
    }

    public void goBack() {
        if (webView != null && webView.canGoBack()) webView.goBack();
    }

    public void goForward() {
        if (webView != null && webView.canGoForward()) webView.goForward();
    }

    public void refresh() {
        if (webView != null) webView.reload();
    }

    public void pause() {
        if (webView != null) webView.onPause();
    }

    public void resume() {
        if (webView != null) webView.onResume();
    }

    /**
     * The WebView itself is not destroyed here; this only unhooks the presenter from it.
     */
    public void destroy() {
        view = null;
        webView = null;
    }
}
