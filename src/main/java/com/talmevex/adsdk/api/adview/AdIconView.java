/*
 * A view for an ad's icon. It supplies an AdIconViewImpl as its implementation object and hands
 * icon loading to it, so the loading work lives in that impl rather than here.
 */
package com.talmevex.adsdk.api.adview;

import android.content.Context;
import android.util.AttributeSet;

import com.talmevex.adsdk.base.c.NativeAdData;
import com.talmevex.adsdk.inner.a.AbstractViewImpl;
import com.talmevex.adsdk.inner.a.AdIconViewImpl;

public class AdIconView extends AdViewBase {
  public AdIconView(Context context) {
    super(context);
  }

  public AdIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdIconView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected final AbstractViewImpl createViewImpl() {
    return new AdIconViewImpl(this);
  }

  /**
   * The cast assumes getViewImpl returns the AdIconViewImpl built by createViewImpl.
   */
  public final void loadIcon(String iconUrl, NativeAdData adData) {
    ((AdIconViewImpl) getViewImpl()).loadIcon(iconUrl, adData);
  }
}
