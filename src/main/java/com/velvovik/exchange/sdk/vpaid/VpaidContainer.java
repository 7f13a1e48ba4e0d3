package com.velvovik.exchange.sdk.vpaid;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a player shows its ad in.
 */
public class VpaidContainer extends FrameLayout {

    /**
     * Only this constructor exists, so the view cannot be inflated from layout XML.
     */
    public VpaidContainer(Context context) {
        super(context);
    }
}
