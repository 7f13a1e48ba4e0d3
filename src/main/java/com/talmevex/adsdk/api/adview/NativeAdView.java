/*
 * A container view for a native ad that can round its corners with a single radius, taken from the
 * radius attribute or set in code. Its implementation object is a NativeAdViewImpl.
 */
package com.talmevex.adsdk.api.adview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.talmevex.adsdk.R;
import com.talmevex.adsdk.inner.a.AbstractViewImpl;
import com.talmevex.adsdk.inner.a.NativeAdViewImpl;

public class NativeAdView extends AdViewBase {
  private float cornerRadius;
  private final RectF bounds = new RectF();
  private final Path clipPath = new Path();

  public NativeAdView(Context context) {
    super(context);
    readAttributes(context, null);
  }

  public NativeAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NativeAdView);
      try {
        setCornerRadius(typedArray.getDimension(R.styleable.NativeAdView_radius, 0.0f));
      } finally {
        typedArray.recycle();
      }
    }
  }

  @Override
  protected final AbstractViewImpl createViewImpl() {
    return new NativeAdViewImpl(this);
  }

  /**
   * Overriding draw instead of dispatchDraw clips the whole view, background included, not just
   * the children.
   */
  @Override
  public void draw(Canvas canvas) {
    // A radius of 0, the default, skips the save, clip and restore entirely.
    if (this.cornerRadius <= 0.0f) {
      super.draw(canvas);
      return;
    }
    int save = canvas.save();
    this.bounds.set(0.0f, 0.0f, getWidth(), getHeight());
    this.clipPath.reset();
    // The same value serves as both the x and y radius, so each corner is a circular arc.
    this.clipPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    canvas.clipPath(this.clipPath);
    super.draw(canvas);
    canvas.restoreToCount(save);
  }

  /**
   * Negative values are clamped to 0, which turns clipping off.
   */
  public void setCornerRadius(float radius) {
    this.cornerRadius = Math.max(0.0f, radius);
    invalidate();
  }
}
