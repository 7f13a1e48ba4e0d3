// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.reward;

import android.app.Activity;
import com.talmevex.adsdk.api.base.AdListener;
import com.talmevex.adsdk.engine.activityimpl.FullScreenActivityImpl;
import com.talmevex.adsdk.inner.c.AdObject;

public final class RwdAd extends AdObject {

    public RwdAd(String placementId) {
        super(placementId);
    }

    /**
     * Opens the ad in ContainerActivity.
     */
    public void show(Activity activity) {
        FullScreenActivityImpl.show(activity, this);
    }

    /**
     * An ad that was seen grants its reward before it reports the close.
     */
    @Override
    public void reportClose() {
        AdListener listener = this.listener;
        if (impressed && listener != null) {
            listener.onAdReward(this);
        }
        super.reportClose();
    }
}
