/*
 * Converts density-independent pixels to screen pixels, and takes a view out of its parent through
 * a shared helper.
 */
package com.velvovik.exchange.sdk.utils;

import android.content.Context;
import android.view.View;

import com.velvovik.internal.CASUtils;

public abstract class DensityUtils {

    /**
     * The result is not rounded: 40 dp at density 2.0 gives 80.0 px.
     */
    public static float dpToPx(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void removeFromParent(View view) {
        CASUtils.INSTANCE.removeViewFromParent(view);
    }
}
