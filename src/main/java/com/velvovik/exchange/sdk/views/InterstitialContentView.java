/*
 * A black full-screen frame holding a content frame and a 40 dp close control. The control stays
 * hidden until a task posted for an absolute uptime shows it. The timer state lives in two fields:
 * closeAt is the uptime at which the control appears, and closeDelayLeft is the delay that pause
 * saved; -1 in either means none. A tap on the control calls dismiss, which only tells the
 * EventListener. release and onDismissed cancel the timer and empty the content.
 */
package com.velvovik.exchange.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvovik.exchange.sdk.interstitial.InterstitialView;
import com.velvovik.exchange.sdk.utils.DensityUtils;
import com.velvovik.exchange.sdk.utils.Logger;

/**
 * The full-screen container of an ad: the ad content, overlays above it, and a close control in
 * the top right corner that is offered after the close delay. Pausing holds the delay.
 */
public class InterstitialContentView extends FrameLayout implements InterstitialView {

    /**
     * The owner of the screen.
     */
    public interface EventListener {
        /**
         * The ad's screen is to close.
         */
        void onClose();
    }

    public interface RenderListener {
    }

    private static final String TAG = "InterstitialContentView";

    private final FrameLayout content;
    private final TextView closeButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showClose;
    private EventListener eventListener;
    /**
     * Uptime in ms at which showClose will run, or -1 when no show is pending.
     */
    private long closeAt = -1;
    /**
     * Delay in ms that was left when pause interrupted a pending show, or -1. At most one of these
     * two fields is set at any time.
     */
    private long closeDelayLeft = -1;

    public InterstitialContentView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // The frame stays invisible until show, so its content can be added first.
        setVisibility(INVISIBLE);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeButton = new TextView(context);
        closeButton.setText("\u2715");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(20);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setBackgroundColor(0x99000000);
        closeButton.setContentDescription("Close");
        closeButton.setVisibility(GONE);
        // The control only asks the owner to close; it does not remove this view.
        closeButton.setOnClickListener(v -> dismiss());
        // A 40 dp square, cut to whole pixels by the cast.
        int size = (int) DensityUtils.dpToPx(40, context);
        addView(closeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // closeAt is cleared so that a later pause saves no delay for a control already shown.
        // bringToFront keeps the control above overlays added since.
        showClose = () -> {
            closeAt = -1;
            closeButton.setVisibility(VISIBLE);
            closeButton.bringToFront();
        };
    }

    @Override
    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setRenderListener(RenderListener listener) {
    }

    @Override
    public void setContentLayout(LayoutParams contentParams) {
        content.setLayoutParams(contentParams);
    }

    @Override
    public void removeContentInfoView(View view) {
        removeView(view);
    }

    @Override
    public void addOverlayView(View view, LayoutParams params) {
        addView(view, params);
        // Overlays sit above the content, but the close control stays on top of them.
        closeButton.bringToFront();
    }

    @Override
    public void addMainView(View view, LayoutParams contentParams) {
        content.addView(view, contentParams);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * In seconds; 0 offers the close control at once.
     */
    @Override
    public void setCloseDelay(int notifyCloseAfter) {
        // Removing the old task first keeps only one show pending when the delay is set again.
        // With 5 s set at uptime 10000 ms, the control appears at 15000 ms. The 1000L keeps the
        // multiplication in long.
        handler.removeCallbacks(showClose);
        closeDelayLeft = -1;
        closeAt = SystemClock.uptimeMillis() + notifyCloseAfter * 1000L;
        handler.postAtTime(showClose, closeAt);
    }

    /**
     * Withdraws the close control until the next setCloseDelay.
     */
    @Override
    public void close() {
        handler.removeCallbacks(showClose);
        closeAt = -1;
        closeDelayLeft = -1;
        closeButton.setVisibility(GONE);
    }

    @Override
    public void pause() {
        // Only a pending show is saved. Once the control is shown, or before any delay has been
        // set, pause changes nothing. For example, closeAt 15000 paused at 12000 saves 3000.
        if (closeAt >= 0) {
            handler.removeCallbacks(showClose);
            // Clamped at 0 for a show time that has passed while its task has not yet run, so
            // resume then shows the control at once.
            closeDelayLeft = Math.max(0, closeAt - SystemClock.uptimeMillis());
            closeAt = -1;
        }
    }

    @Override
    public void resume() {
        // The saved delay restarts from now: 3000 ms saved and resumed at 20000 shows the control
        // at 23000.
        if (closeDelayLeft >= 0) {
            closeAt = SystemClock.uptimeMillis() + closeDelayLeft;
            closeDelayLeft = -1;
            handler.postAtTime(showClose, closeAt);
        }
    }

    @Override
    public void release() {
        // Cancels a pending show but leaves the close control and the listener as they are.
        handler.removeCallbacks(showClose);
        content.removeAllViews();
    }

    @Override
    public void hideContent() {
        // Only the content is hidden; overlays and the close control keep their visibility.
        content.setVisibility(INVISIBLE);
    }

    @Override
    public void setContentVisibility(int visibility) {
        content.setVisibility(visibility);
    }

    @Override
    public void dismiss() {
        // With no listener set, a tap on the close control does nothing.
        if (eventListener != null) eventListener.onClose();
    }

    /**
     * The content and the close control stay as they are in every MRAID state.
     */
    @Override
    public void setState(String state) {
    }

    @Override
    public void onDismissed() {
        // Dismissal tears down through release; the listener is not told again.
        release();
    }

    @Override
    public void storePicture() {
        Logger.warning(TAG, "storePicture is not supported");
    }
}
