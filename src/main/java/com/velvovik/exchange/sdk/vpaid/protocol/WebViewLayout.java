/*
 * Builds the player container's view stack, made of an end card view and a web view that each fill
 * the container. Each call to attach replaces whatever the container held and keeps references to
 * the new web view and end card.
 */
package com.velvovik.exchange.sdk.vpaid.protocol;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velvovik.exchange.sdk.views.endcard.EndCardView;
import com.velvovik.exchange.sdk.vpaid.VpaidPlayer;
import com.velvovik.exchange.sdk.vpaid.VpaidContainer;

public class WebViewLayout {
    private final VpaidPlayer player;

    /**
     * Both fields are set by attach and stay null until it has run.
     */
    private WebView webView;
    private EndCardView endCardView;

    public WebViewLayout(VpaidPlayer player) {
        this.player = player;
    }

    // Places an end card view beneath the transparent web view inside the container.
    public void attach(VpaidContainer containerLayout, WebView webView) {
        containerLayout.getContext();
        this.webView = webView;
        // The container is cleared first, so repeated attach calls replace views instead of
        // stacking them.
        containerLayout.removeAllViews();
        // A view can have only one parent, so the web view is detached from its previous one; this
        // removes every child of that parent.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeAllViews();
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        endCardView = new EndCardView(webView.getContext());
        containerLayout.addView(endCardView, params);

        containerLayout.addView(webView, params);
        // Wherever the page draws nothing, the end card beneath shows through, and the black
        // container fills any area neither view covers.
        webView.setBackgroundColor(Color.TRANSPARENT);
        containerLayout.setBackgroundColor(Color.BLACK);
    }

}
