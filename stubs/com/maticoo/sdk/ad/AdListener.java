// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.ad;

import com.zmaticoo.sdk.flow.model.ComponentError;

/**
 * The events of a banner or native ad; full-screen ads add theirs in ScreenAdListener.
 */
public interface AdListener {

    void onAdLoaded();

    void onAdLoadFailed(ComponentError error);

    void onAdDisplayed();

    void onAdClicked();
}
