/*
 * Provides an ImageView that turns scroll gestures into a cancelled touch, so that a drag does not
 * act like a press on the image.
 */
package com.velvovik.exchange.sdk.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class NoScrollImageView extends ImageView {

    public NoScrollImageView(Context context) {
        super(context);
        initGestureDetector();
    }

    private GestureDetector gestureDetector;

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only onScroll is overridden to return true, so this branch runs once a scroll is seen.
        // Rewriting the event to ACTION_CANCEL makes ImageView end the press instead of handling
        // it as an ongoing touch.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(ev);
    }
}
