/*
 * Builds a full-size, non-interactive ImageView whose background is the decoded watermark tile,
 * returning null when the string is empty or decoding yields nothing. Each instance also carries a
 * one-way dismissed flag, read back through isDismissed.
 */
package com.velvovik.exchange.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class WatermarkView {
    /**
     * Starts false; dismiss sets it and nothing in this class clears it.
     */
    private boolean dismissed = false;

    public static View createView(Context context, String wmImage) {
        if (!TextUtils.isEmpty(wmImage)) {
            Drawable d = WatermarkDecoder.decodeWatermark(context, wmImage);
            if (d != null) {
                ImageView wmImageView = new ImageView(context);
                // Not clickable or focusable, so touches and focus are not taken by this overlay.
                wmImageView.setClickable(false);
                wmImageView.setFocusable(false);
                wmImageView.setBackground(d);
                // MATCH_PARENT in both directions makes the tiled background cover the whole
                // parent.
                wmImageView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));
                return wmImageView;
            }
        }
        return null;
    }

    public void dismiss() {
        this.dismissed = true;
    }

    public boolean isDismissed() {
        return this.dismissed;
    }
}
