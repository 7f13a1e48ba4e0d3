package com.velvovik.exchange.sdk.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class DensityUtils {

    public static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
