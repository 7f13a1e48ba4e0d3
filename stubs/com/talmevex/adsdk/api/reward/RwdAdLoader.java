// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.reward;

import com.talmevex.adsdk.api.base.AdLoadCallback;
import com.talmevex.adsdk.inner.c.AdObject;

public final class RwdAdLoader {

    private final AdLoadCallback callback;

    private RwdAdLoader(AdLoadCallback callback) {
        this.callback = callback;
    }

    public void loadAd(RwdAdLoad load) {
        AdObject.load(load.getPlacementId(), callback, RwdAd::new);
    }

    public static final class Builder {
        private AdLoadCallback callback;

        public Builder withAdLoadCallback(AdLoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public RwdAdLoader build() {
            return new RwdAdLoader(callback);
        }
    }
}
