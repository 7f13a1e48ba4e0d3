// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.banner;

import com.talmevex.adsdk.api.base.AdLoadCallback;
import com.talmevex.adsdk.inner.c.AdObject;

public final class BannerAdLoader {

    private final AdLoadCallback callback;

    private BannerAdLoader(AdLoadCallback callback) {
        this.callback = callback;
    }

    public void loadAd(BannerAdLoad load) {
        AdObject.load(load.getPlacementId(), callback, BannerAd::new);
    }

    public static final class Builder {
        private AdLoadCallback callback;

        public Builder withAdLoadCallback(AdLoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public BannerAdLoader build() {
            return new BannerAdLoader(callback);
        }
    }
}
