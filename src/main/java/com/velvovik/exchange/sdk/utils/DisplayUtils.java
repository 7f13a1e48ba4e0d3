/*
 * Reports the screen size in pixels, taken from the display metrics of the given context's
 * resources.
 */
package com.velvovik.exchange.sdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * The screen size in pixels.
     */
    public Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first: x holds widthPixels and y holds heightPixels.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
