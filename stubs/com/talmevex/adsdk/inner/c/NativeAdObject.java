// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.inner.c;

import android.view.View;
import com.talmevex.adsdk.api.adview.AdChoiceView;
import com.talmevex.adsdk.api.adview.AdIconView;
import com.talmevex.adsdk.api.adview.AdMediaView;
import com.talmevex.adsdk.api.adview.NativeAdView;
import com.talmevex.adsdk.api.adview.VideoController;
import com.talmevex.adsdk.api.nativead.NativeAd;
import com.talmevex.adsdk.api.nativead.NativeAdViewBinder;
import com.talmevex.adsdk.base.c.NativeAdData;
import java.util.List;

/**
 * A native image ad with plain assets and no icon. Registered views report the clicks, and the
 * impression is reported once the ad's NativeAdView is attached to a window.
 */
public final class NativeAdObject extends AdObject implements NativeAd {

    private final NativeAdData data;

    public NativeAdObject(String placementId) {
        super(placementId);
        data = new NativeAdData("Talmevex ad", "An ad of the Talmevex stand-in.", "Open",
                "Talmevex", null, null, 1200, 628);
    }

    @Override
    public void closeAd() {
        reportClose();
    }

    @Override
    public String getAdvertiser() {
        return data.advertiser;
    }

    @Override
    public String getBundleId() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return data.callToAction;
    }

    @Override
    public CreativeType getCreativeType() {
        return CreativeType.IMAGE;
    }

    @Override
    public String getDescription() {
        return data.description;
    }

    @Override
    public String getIconImageUrl() {
        return data.iconUrl;
    }

    @Override
    public int getMainImageHeight() {
        return data.mainImageHeight;
    }

    @Override
    public String getMainImageUrl() {
        return data.mainImageUrl;
    }

    @Override
    public int getMainImageWidth() {
        return data.mainImageWidth;
    }

    @Override
    public String getTitle() {
        return data.title;
    }

    @Override
    public VideoController getVideoController() {
        return null;
    }

    @Override
    public boolean hasIcon() {
        return data.iconUrl != null;
    }

    @Override
    public void registerViewForInteraction(NativeAdView adContainer, AdMediaView mediaView,
                                           AdIconView iconView, AdChoiceView adChoiceView,
                                           List<View> clickAndImpressionViews) {
        NativeAdViewBinder.Builder builder = new NativeAdViewBinder.Builder(adContainer, mediaView)
                .setIconView(iconView).setAdChoiceView(adChoiceView);
        for (View view : clickAndImpressionViews) {
            builder.addClickableView(view);
        }
        registerViewForInteraction(builder.build());
    }

    @Override
    public void registerViewForInteraction(NativeAdViewBinder binder) {
        if (binder.getMediaView() != null) {
            binder.getMediaView().loadAd(this, data);
        }
        for (View view : binder.getClickableViews()) {
            view.setOnClickListener(v -> reportClick());
        }
        NativeAdView root = binder.getNativeAdView();
        if (root.isAttachedToWindow()) {
            reportImpression();
        } else {
            root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    reportImpression();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }
}
