// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.interstitial;

import android.app.Activity;
import com.talmevex.adsdk.engine.activityimpl.FullScreenActivityImpl;
import com.talmevex.adsdk.inner.c.AdObject;

public final class InstlAd extends AdObject {

    public InstlAd(String placementId) {
        super(placementId);
    }

    /**
     * Opens the ad in ContainerActivity.
     */
    public void show(Activity activity) {
        FullScreenActivityImpl.show(activity, this);
    }
}
