package com.velvovik.exchange.sdk.views.endcard;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The card under a VPAID creative's transparent web view: what shows where the creative draws
 * nothing.
 */
public class EndCardView extends FrameLayout {

    public EndCardView(Context context) {
        // Adds no children itself; it shows whatever the caller puts in it.
        super(context);
    }
}
