// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.ad;

import com.zmaticoo.sdk.flow.model.ComponentError;

public interface ScreenAdListener extends AdListener {

    void onAdDisplayFailed(ComponentError error);

    void onAdClosed();
}
