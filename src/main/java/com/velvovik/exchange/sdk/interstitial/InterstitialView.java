package com.velvovik.exchange.sdk.interstitial;

import android.view.View;
import android.widget.FrameLayout;

import com.velvovik.exchange.sdk.views.InterstitialContentView;

/**
 * Contract for the on-screen interstitial container that presenters drive.
 */
public interface InterstitialView {

    void setEventListener(InterstitialContentView.EventListener listener);

    void setRenderListener(InterstitialContentView.RenderListener listener);

    void setContentLayout(FrameLayout.LayoutParams contentParams);

    void removeContentInfoView(View view);

    void addOverlayView(View view, FrameLayout.LayoutParams params);

    void addMainView(View view, FrameLayout.LayoutParams contentParams);

    void show();

    /**
     * The argument is a delay before the close control is offered; its unit is set by the
     * implementation.
     */
    void setCloseDelay(int notifyCloseAfter);

    void close();

    void pause();

    void resume();

    void release();

    void hideContent();

    void setContentVisibility(int visibility);

    /**
     * Closes the ad's screen.
     */
    void dismiss();

    /**
     * The MRAID state of the creative: "expanded" or "default".
     */
    void setState(String state);

    /**
     * The ad was dismissed: its content is released.
     */
    void onDismissed();

    void storePicture();
}
