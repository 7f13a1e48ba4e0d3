// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.inner.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.talmevex.adsdk.api.adview.AdMediaView;
import com.talmevex.adsdk.api.adview.VideoController;
import com.talmevex.adsdk.base.c.NativeAdData;
import com.talmevex.adsdk.inner.c.AdObject;
import com.talmevex.adsdk.inner.g.b.AdClickListener;
import com.talmevex.adsdk.inner.i.a.MediaConfig;

/**
 * The media of a native ad, in a container inside the AdMediaView. The stand-in fetches no images
 * and plays no video: a solid view stands for the main image.
 */
public final class AdMediaViewImpl extends AbstractViewImpl implements AdMediaView.MediaViewCallback {

    /**
     * The main image; release drops its click listener.
     */
    public static final class MediaImageView extends ImageView {
        public MediaImageView(Context context) {
            super(context);
        }

        public void release() {
            setOnClickListener(null);
        }
    }

    public final ViewGroup container;
    public MediaImageView imageView;
    public ImageView backgroundImageView;
    public WebView videoView;
    public VideoController videoController;
    public int releaseCount;
    public boolean imageBlurBorder;
    public boolean mediaAreaClickable;
    public boolean otherClickAreaClick;

    public AdMediaViewImpl(AdMediaView view) {
        super(view);
        container = new FrameLayout(view.getContext());
        view.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadAd(AdObject adObject, NativeAdData adData) {
        container.removeAllViews();
        imageView = new MediaImageView(view.getContext());
        imageView.setImageDrawable(new ColorDrawable(Color.rgb(0x00, 0x96, 0x88)));
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadAdWithClickListener(AdObject adObject, MediaConfig mediaConfig,
                                        AdClickListener adClickListener) {
        loadAd(adObject, null);
        imageView.setOnClickListener(adClickListener::onAdClick);
    }

    @Override
    public void onMuteChanged(boolean muted) {
    }

    @Override
    public void onVideoEnd() {
    }

    @Override
    public void onVideoStart() {
    }
}
