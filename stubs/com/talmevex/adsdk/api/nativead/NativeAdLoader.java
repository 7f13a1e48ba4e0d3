// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.nativead;

import com.talmevex.adsdk.api.base.AdLoadCallback;
import com.talmevex.adsdk.inner.c.AdObject;
import com.talmevex.adsdk.inner.c.NativeAdObject;

public final class NativeAdLoader {

    private final AdLoadCallback callback;

    private NativeAdLoader(AdLoadCallback callback) {
        this.callback = callback;
    }

    public void loadAd(NativeAdLoad load) {
        AdObject.load(load.getPlacementId(), callback, NativeAdObject::new);
    }

    public static final class Builder {
        private AdLoadCallback callback;

        public Builder withAdLoadCallback(AdLoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(callback);
        }
    }
}
