package com.velvovik.exchange.sdk.mraid;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velvovik.exchange.sdk.ExchangeSdk;
import com.velvovik.exchange.sdk.mraid.internal.MraidLog;
import com.velvovik.exchange.sdk.mraid.model.MraidAdConfig;
import com.velvovik.exchange.sdk.viewability.HtmlViewabilitySession;
import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;
import com.velvovik.exchange.sdk.views.SafeWebView;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * An HTML/MRAID creative in a WebView. The content loads once the view is attached (state 1) and
 * the page reports loaded (state 2); the creative then gets the MRAID ready event, the command
 * handler is told the ad is on screen (setExpandProperties) and an OM viewability session starts.
 * The page's mraid.open(url) and links reach the message listener's onOpenUrl(url), the click of the
 * exchange's view models; mraid.close() reaches the handler's dismiss().
 */
public abstract class MraidBaseView extends FrameLayout {

    /**
     * The skip control of the ad: back presses skip a skippable creative.
     */
    public interface CloseLayoutListener {
        void onSkipClicked();

        boolean canSkip();
    }

    protected WebView webView;
    /**
     * 0 created, 1 attached (content loads), 2 page loaded; content also loads in 3.
     */
    protected int state = 0;
    protected boolean attached = false;

    private final String baseUrl;
    private final String content;
    private final String placementType;
    private final String[] supportedServices;
    private final MraidCommandHandler commandHandler;
    private final MraidMessageListener messageListener;
    /**
     * Bound to the main looper whichever thread creates the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CloseLayoutListener closeLayoutListener;
    private MraidAdConfig adConfig;
    private MraidLoadCallback loadCallback;
    private HtmlViewabilitySession viewabilitySession;

    /**
     * An empty content loads baseUrl itself. The container, the extra flag and the browser choice
     * serve expanded and inline placements; screen ads leave clicks to the message listener.
     */
    public MraidBaseView(Context context, String baseUrl, String content, Boolean isInterstitial,
                         String[] supportedServices, MraidCommandHandler commandHandler,
                         MraidMessageListener messageListener, ViewGroup mraidContainer,
                         boolean extraFlag, Boolean openExternalBrowser) {
        super(context);
        this.baseUrl = baseUrl;
        this.content = content;
        // A null isInterstitial counts as inline; the value is the placement type passed to
        // mraid.fireReady.
        this.placementType = Boolean.TRUE.equals(isInterstitial) ? "interstitial" : "inline";
        this.supportedServices = supportedServices;
        this.commandHandler = commandHandler;
        this.messageListener = messageListener;
        WebView view;
        try {
            // Construction can throw on devices without a usable WebView, so webView may stay
            // null; every use below checks for it.
            view = new SafeWebView(context) {
            };
        } catch (RuntimeException e) {
            // The device has no usable WebView.
            MraidLog.logError("WebView is not available: " + e.getMessage());
            view = null;
        }
        webView = view;
        if (view != null) {
            view.getSettings().setJavaScriptEnabled(true);
            // The name must match the casxBridge calls in MraidHelper's script, which forwards
            // mraid.open and mraid.close here.
            view.addJavascriptInterface(new Bridge(), "casxBridge");
            // Client handles page-finished callbacks, the mraid.js request and link navigations.
            view.setWebViewClient(new Client());
        }
    }

    public void setCloseLayoutListener(CloseLayoutListener listener) {
        closeLayoutListener = listener;
    }

    public void setHtmlAd(MraidAdConfig adConfig) {
        this.adConfig = adConfig;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before checkViewability so the subclass sees the view as attached.
        attached = true;
        checkViewability();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared so later viewability updates report the ad as not viewable.
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Every window visibility change re-sends mraid.setViewable; the script fires
        // viewableChange only when the value actually changes.
        updateViewability();
    }

    protected abstract void checkViewability();

    /**
     * Loads the content in state 1 or 3; tells the creative it is ready in state 2.
     */
    protected void applyState() {
        if (state == 1 || state == 3) {
            // The base URL is used only when baseUrl is non-null; onPageLoaded runs once, when
            // this load finishes.
            loadContent(content, baseUrl != null, this::onPageLoaded);
        } else if (state == 2) {
            JSONArray features = new JSONArray();
            // supportedServices must be non-null here. For {"sms","tel"} the script is
            // mraid.fireReady('inline',["sms","tel"]), since a JSONArray prints as a JavaScript
            // array literal.
            for (String feature : supportedServices) features.put(feature);
            evaluate("mraid.fireReady('" + placementType + "'," + features + ")");
        }
    }

    protected void loadContent(String content, Boolean baseUrlExists, MraidLoadCallback callback) {
        if (webView == null) return;
        // Stored for Client.onPageFinished, which takes and clears it, so the callback fires once
        // per load even if onPageFinished repeats.
        loadCallback = callback;
        if (TextUtils.isEmpty(content)) {
            webView.loadUrl(baseUrl);
        } else {
            // With a null base the page loads as about:blank, so relative URLs in the content do
            // not resolve.
            webView.loadDataWithBaseURL(baseUrlExists ? baseUrl : null, content, "text/html", "UTF-8", null);
        }
    }

    protected void onPageLoaded(WebView webView) {
        viewabilitySession = new HtmlViewabilitySession(ExchangeSdk.getViewability());
        // The flag tells the session whether the markup is MRAID.
        viewabilitySession.startHtmlSession(webView, adConfig != null && adConfig.hasMraidMarkup());
        // The command handler learns the ad is on screen only after the page has loaded.
        commandHandler.setExpandProperties(this);
    }

    protected void updateViewability() {
        // isShown also requires every ancestor to be visible.
        setViewable(attached && isShown() ? VISIBLE : INVISIBLE);
    }

    protected void setViewable(int visibility) {
        evaluate("mraid.setViewable(" + (visibility == VISIBLE) + ")");
    }

    private void evaluate(String script) {
        if (webView != null && state == 2) {
            // The window.mraid&& guard makes the call a no-op on a page without the bridge script;
            // calls outside state 2 are dropped, not queued.
            webView.evaluateJavascript("window.mraid&&" + script, null);
        }
    }

    public void stopAd() {
        if (webView != null) webView.stopLoading();
    }

    public void release() {
        if (viewabilitySession != null) {
            // The session is finished before the WebView it observes is destroyed.
            viewabilitySession.finishSession();
            viewabilitySession = null;
        }
        if (webView != null) {
            webView.destroy();
            // Nulled so later calls that check webView do nothing.
            webView = null;
        }
    }

    /**
     * Skipping ends the creative.
     */
    public void skip() {
        commandHandler.dismiss();
    }

    public void pauseAd() {
        if (webView != null) webView.onPause();
        // A paused ad reports not viewable whatever its window state.
        setViewable(INVISIBLE);
    }

    public void resumeAd() {
        if (webView != null) webView.onResume();
        // Resuming recomputes viewability rather than assuming the ad is visible.
        updateViewability();
    }

    public void onBackPressed() {
        // Back does nothing while the creative cannot be skipped.
        if (closeLayoutListener != null && closeLayoutListener.canSkip()) {
            closeLayoutListener.onSkipClicked();
        }
    }

    public void addFriendlyObstruction(View view, ObstructionReason reason, String description) {
        // Obstructions added before the page loads are dropped, since the session starts in
        // onPageLoaded.
        if (viewabilitySession != null) {
            viewabilitySession.addFriendlyObstruction(view, reason, description);
        }
    }

    /**
     * The page's "casxBridge": its calls come on a WebView thread and are handled on the main one.
     */
    private final class Bridge {

        @JavascriptInterface
        public void open(String url) {
            // The listener runs on the main thread, the same as link clicks from Client.
            handler.post(() -> messageListener.onOpenUrl(url));
        }

        @JavascriptInterface
        public void close() {
            handler.post(commandHandler::dismiss);
        }
    }

    private final class Client extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Read and cleared before the call, so a callback that starts another load keeps the
            // callback that load installs.
            MraidLoadCallback callback = loadCallback;
            loadCallback = null;
            if (callback != null) callback.onLoaded(view);
        }

        /**
         * mraid.js is the bridge script, for MRAID creatives.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String path = request.getUrl().getPath();
            // Any path ending in mraid.js, on any host, is answered only for MRAID markup;
            // returning null lets the WebView load everything else normally.
            if (adConfig != null && adConfig.hasMraidMarkup() && path != null && path.endsWith("mraid.js")) {
                byte[] script = adConfig.getMraidHelper().getContent().getBytes(StandardCharsets.UTF_8);
                return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream(script));
            }
            return null;
        }

        /**
         * A link the creative follows is a click.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            messageListener.onOpenUrl(url.toString());
            // Returning true keeps the WebView from navigating: the page stays and the click goes
            // to the listener.
            return true;
        }
    }
}
