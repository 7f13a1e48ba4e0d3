// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.inner.a;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.talmevex.adsdk.api.adview.AdIconView;
import com.talmevex.adsdk.base.c.NativeAdData;

public final class AdIconViewImpl extends AbstractViewImpl {

    public AdIconViewImpl(AdIconView view) {
        super(view);
    }

    /**
     * The stand-in fetches no images: a solid square stands for the icon.
     */
    public void loadIcon(String iconUrl, NativeAdData adData) {
        ImageView icon = new ImageView(view.getContext());
        icon.setImageDrawable(new ColorDrawable(Color.rgb(0x00, 0x96, 0x88)));
        view.removeAllViews();
        view.addView(icon, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
