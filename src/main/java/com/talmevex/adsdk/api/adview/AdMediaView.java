/*
 * A media view for an ad that can clip its children to a rounded rectangle, with a separate radius
 * for each corner. Radii come from layout attributes or setters, are clamped to zero or more, and
 * are read on every dispatchDraw. Loading, click flags and the image and video child views all
 * live in an AdMediaViewImpl, which this class reaches through getViewImpl and casts. release
 * tears those child views down and empties the impl's container.
 */
package com.talmevex.adsdk.api.adview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talmevex.adsdk.R;
import com.talmevex.adsdk.base.c.NativeAdData;
import com.talmevex.adsdk.inner.a.AbstractViewImpl;
import com.talmevex.adsdk.inner.a.AdMediaViewImpl;
import com.talmevex.adsdk.inner.c.AdObject;
import com.talmevex.adsdk.inner.g.b.AdClickListener;
import com.talmevex.adsdk.inner.i.a.MediaConfig;

public class AdMediaView extends AdViewBase {
  /**
   * Corner radii are in pixels and setCornerRadii keeps each at zero or above; when all four are
   * zero, no clipping is done.
   */
  private float bottomLeftRadius;
  private float bottomRightRadius;
  /**
   * bounds and clipPath are reused on each draw, so no new objects are made per frame.
   */
  private final RectF bounds = new RectF();
  private final Path clipPath = new Path();
  private float topLeftRadius;
  private float topRightRadius;

  public interface MediaViewCallback {
    void onMuteChanged(boolean muted);

    void onVideoEnd();

    void onVideoStart();
  }

  public AdMediaView(Context context) {
    super(context);
    readAttributes(context, null);
  }

  public AdMediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public AdMediaView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  /**
   * Negative inputs become 0, so (-4, 8, 0, 8) stores 0, 8, 0, 8. invalidate makes the new corners
   * show on the next draw.
   */
  private void setCornerRadii(float topLeft, float topRight, float bottomLeft, float bottomRight) {
    this.topLeftRadius = Math.max(0.0f, topLeft);
    this.topRightRadius = Math.max(0.0f, topRight);
    this.bottomLeftRadius = Math.max(0.0f, bottomLeft);
    this.bottomRightRadius = Math.max(0.0f, bottomRight);
    invalidate();
  }

  /**
   * With a null AttributeSet, as from the one-argument constructor, nothing is read and all radii
   * stay 0.
   */
  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MediaView);
      try {
        float radius = typedArray.getDimension(R.styleable.MediaView_talmevex_radius, 0.0f);
        // A positive shared radius wins: with radius 12dp the four corner attributes are ignored.
        // Only when it is 0 or absent are the corner values read, each defaulting to 0.
        if (radius > 0.0f) {
          setCornerRadius(radius);
        } else {
          setCornerRadii(typedArray.getDimension(R.styleable.MediaView_talmevex_topLeftRadius, 0.0f), typedArray.getDimension(R.styleable.MediaView_talmevex_topRightRadius, 0.0f), typedArray.getDimension(R.styleable.MediaView_talmevex_bottomLeftRadius, 0.0f), typedArray.getDimension(R.styleable.MediaView_talmevex_bottomRightRadius, 0.0f));
        }
      } finally {
        // recycle runs in finally, so the TypedArray is returned even if reading a dimension
        // throws.
        typedArray.recycle();
      }
    }
  }

  @Override
  protected final AbstractViewImpl createViewImpl() {
    return new AdMediaViewImpl(this);
  }

  public final void loadAd(AdObject adObject, NativeAdData adData) {
    ((AdMediaViewImpl) getViewImpl()).loadAd(adObject, adData);
  }

  public final void loadAdWithClickListener(AdObject adObject, MediaConfig mediaConfig, AdClickListener adClickListener) {
    ((AdMediaViewImpl) getViewImpl()).loadAdWithClickListener(adObject, mediaConfig, adClickListener);
  }

  /**
   * The cast works only if the impl object also implements MediaViewCallback.
   */
  public final MediaViewCallback getCallback() {
    return (MediaViewCallback) getViewImpl();
  }

  /**
   * Each child view is cleared and its impl field nulled, so a second call skips what is already
   * gone. releaseCount goes up on every call, and the container is emptied last.
   */
  public final void release() {
    AdMediaViewImpl adMediaViewImpl = (AdMediaViewImpl) getViewImpl();
    if (adMediaViewImpl.imageView != null) {
      adMediaViewImpl.imageView.setImageBitmap(null);
      adMediaViewImpl.imageView.release();
      adMediaViewImpl.imageView = null;
    }
    if (adMediaViewImpl.backgroundImageView != null) {
      adMediaViewImpl.backgroundImageView.setImageDrawable(null);
      adMediaViewImpl.backgroundImageView = null;
    }
    adMediaViewImpl.releaseCount++;
    if (adMediaViewImpl.videoView != null) {
      adMediaViewImpl.videoView.destroy();
      adMediaViewImpl.videoView = null;
    }
    adMediaViewImpl.container.removeAllViews();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // dispatchDraw draws only the children, so the clip shapes the media content but not this
    // view's own background.
    boolean hasRadius = this.topLeftRadius > 0.0f || this.topRightRadius > 0.0f || this.bottomLeftRadius > 0.0f || this.bottomRightRadius > 0.0f;
    if (!hasRadius) {
      super.dispatchDraw(canvas);
      return;
    }
    int save = canvas.save();
    this.bounds.set(0.0f, 0.0f, getWidth(), getHeight());
    this.clipPath.reset();
    // addRoundRect takes x,y radius pairs clockwise from top-left, hence the order top-left,
    // top-right, bottom-right, bottom-left. With every radius at 10, the array is eight 10s.
    this.clipPath.addRoundRect(this.bounds, new float[]{
        this.topLeftRadius, this.topLeftRadius, this.topRightRadius, this.topRightRadius,
        this.bottomRightRadius, this.bottomRightRadius, this.bottomLeftRadius, this.bottomLeftRadius
    }, Path.Direction.CW);
    canvas.clipPath(this.clipPath);
    super.dispatchDraw(canvas);
    // Restoring to the saved count drops the clip, so it does not affect anything drawn after this
    // view.
    canvas.restoreToCount(save);
  }

  public View getImage() {
    return ((AdMediaViewImpl) getViewImpl()).imageView;
  }

  public VideoController getVideoController() {
    return ((AdMediaViewImpl) getViewImpl()).videoController;
  }

  public void setCornerRadius(float radius) {
    setCornerRadii(radius, radius, radius, radius);
  }

  /**
   * These setters only store flags on the impl and do not redraw or reload anything themselves.
   */
  public void setImageBlurBorder(boolean blurBorder) {
    ((AdMediaViewImpl) getViewImpl()).imageBlurBorder = blurBorder;
  }

  public void setMediaAreaClickable(boolean clickable) {
    ((AdMediaViewImpl) getViewImpl()).mediaAreaClickable = clickable;
  }

  public void setOtherClickAreaClick(boolean clickable) {
    ((AdMediaViewImpl) getViewImpl()).otherClickAreaClick = clickable;
  }
}
