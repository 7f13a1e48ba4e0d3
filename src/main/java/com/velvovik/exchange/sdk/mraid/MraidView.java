/*
 * Shows MRAID content in a transparent web view that fills the whole view, and gates loading on
 * the base view's state code. A viewability check moves state 0 to 1 once the view is attached.
 * Content loads only in state 1 or 3, and a finished page moves the state to 2. Each transition is
 * followed by applyState.
 */
package com.velvovik.exchange.sdk.mraid;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MraidView extends MraidBaseView {

    public MraidView(Context context, String baseUrl, String content, Boolean isInterstitial, Boolean openExternalBrowser, String[] supportedServices, MraidCommandHandler mraidCommandHandler, MraidMessageListener mraidMessageListener, ViewGroup mraidContainer) {
        super(context, baseUrl, content, isInterstitial, supportedServices, mraidCommandHandler, mraidMessageListener, mraidContainer, false, openExternalBrowser);

        if (webView != null) {
            webView.setBackgroundColor(0);
            this.addView(webView, new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        } else {
            // Even without a web view, the handler is still asked to set resize bounds for this
            // view.
            if (mraidCommandHandler != null) {
                mraidCommandHandler.setResizeBounds(this);
            }

        }
    }

    // The base view keeps its state as a plain int code (0, 1, 2 or 3).
    @Override
    protected void onPageLoaded(WebView webView) {
        // The state is set to 2 before the base handling runs, so that code already sees the
        // loaded state. applyState runs after it.
        this.state = 2;

        super.onPageLoaded(webView);
        this.applyState();
    }

    @Override
    protected void loadContent(String content, Boolean baseUrlExists, MraidLoadCallback callback) {
        // In state 0 or 2 this override drops the load request and never invokes the callback.
        if (this.state == 1 || this.state == 3) {
            super.loadContent(content, baseUrlExists, callback);
        }
    }

    @Override
    protected void checkViewability() {
        // Acts only on the first check after attaching. Once the state has left 0, later checks do
        // nothing.
        if (this.state == 0 && this.attached) {
            this.state = 1;
            this.applyState();
            this.updateViewability();
            this.setViewable(this.getVisibility());
        }
    }


}
