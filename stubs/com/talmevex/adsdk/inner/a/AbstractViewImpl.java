// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.inner.a;

import com.talmevex.adsdk.api.adview.AdViewBase;

public abstract class AbstractViewImpl {

    protected final AdViewBase view;

    protected AbstractViewImpl(AdViewBase view) {
        this.view = view;
    }
}
