package com.velvovik.exchange.sdk.mraid;

import android.webkit.WebView;

/**
 * Told when the content given to MraidBaseView.loadContent has loaded.
 */
public interface MraidLoadCallback {
    /**
     * Called at most once per load, on the main thread, with the view that loaded.
     */
    void onLoaded(WebView webView);
}
