// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.interstitial;

import com.talmevex.adsdk.api.base.AdLoadCallback;
import com.talmevex.adsdk.inner.c.AdObject;

public final class InstlAdLoader {

    private final AdLoadCallback callback;

    private InstlAdLoader(AdLoadCallback callback) {
        this.callback = callback;
    }

    public void loadAd(InstlAdLoad load) {
        AdObject.load(load.getPlacementId(), callback, InstlAd::new);
    }

    public static final class Builder {
        private AdLoadCallback callback;

        public Builder withAdLoadCallback(AdLoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public InstlAdLoader build() {
            return new InstlAdLoader(callback);
        }
    }
}
