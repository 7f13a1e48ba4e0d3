// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.inner.a;

import com.talmevex.adsdk.api.adview.NativeAdView;

/**
 * The root of a native ad layout has no behaviour of its own in the stand-in.
 */
public final class NativeAdViewImpl extends AbstractViewImpl {

    public NativeAdViewImpl(NativeAdView view) {
        super(view);
    }
}
