/*
 * Base for countdown views that redraw from the elapsed and total time given to updateProgress.
 */
package com.velvovik.exchange.sdk.vpaid.widget;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class CountDownView extends FrameLayout {

    public CountDownView(Context context) {
        super(context);
    }

    public abstract void updateProgress(int current, int maximum);
}
