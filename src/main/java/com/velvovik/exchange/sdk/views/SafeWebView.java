/*
 * Provides a WebView base class that blocks file and content access, enables remote debugging only
 * in debuggable apps, and accepts every JavaScript dialog without showing it. Both constructors
 * reach the two-argument one, which applies these settings to each instance. destroy moves its
 * work onto the main thread when it is called from elsewhere.
 */
package com.velvovik.exchange.sdk.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velvovik.exchange.sdk.utils.DensityUtils;

public abstract class SafeWebView extends WebView {

    private static boolean initialized = false;

    private void configureContext(Context context) { }

    public void enableDebugging() {
        // The static call turns debugging on for the whole process, and only when the app is
        // marked debuggable.
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public void setDebugEnabled(boolean value) { }

    public SafeWebView(Context context) {
        // Passes the application context rather than the caller's context, and null attributes.
        this(context.getApplicationContext(), null);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);


        getSettings().setAllowFileAccess(false);
        getSettings().setAllowContentAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        enableDebugging();

        setDebugEnabled(false);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once and returning true means no dialog appears and the page
                // continues as if the user accepted; the other three handlers behave the same way.
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm();
                return true;
            }
        });

        if (!initialized) {
            configureContext(getContext());
            initialized = true;
        }
    }

    @Override
    public void destroy() {
        // From any thread other than the main one, this method reposts itself to the main looper
        // and returns without destroying anything yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            DensityUtils.removeFromParent(this);

            removeAllViews();
            super.destroy();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this::destroy);
        }
    }

}
