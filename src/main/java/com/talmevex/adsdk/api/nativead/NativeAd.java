package com.talmevex.adsdk.api.nativead;

import android.view.View;

import com.talmevex.adsdk.api.adview.AdChoiceView;
import com.talmevex.adsdk.api.adview.AdIconView;
import com.talmevex.adsdk.api.adview.AdMediaView;
import com.talmevex.adsdk.api.adview.NativeAdView;
import com.talmevex.adsdk.api.adview.VideoController;
import com.talmevex.adsdk.api.base.Ad;

import java.util.List;

/**
 * The public contract of a loaded native ad. Callers read its text fields, image URLs and sizes,
 * creative type and video controller. registerViewForInteraction binds the app's views, either as
 * separate arguments or bundled in a NativeAdViewBinder, and closeAd ends the ad.
 */
public interface NativeAd extends Ad {

  public enum CreativeType {
    IMAGE,
    VIDEO,
    UNKNOWN
  }

  void closeAd();

  String getAdvertiser();

  String getBundleId();

  String getCallToAction();

  CreativeType getCreativeType();

  String getDescription();

  String getIconImageUrl();

  int getMainImageHeight();

  String getMainImageUrl();

  int getMainImageWidth();

  String getTitle();

  VideoController getVideoController();

  boolean hasIcon();

  void registerViewForInteraction(NativeAdView adContainer, AdMediaView mediaView,
      AdIconView iconView, AdChoiceView adChoiceView, List<View> clickAndImpressionViews);

  void registerViewForInteraction(NativeAdViewBinder binder);
}
