// Stand-in for the Maticoo SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.maticoo.sdk.ad;

public interface RewardedAdListener extends ScreenAdListener {

    void onUserRewarded();
}
