// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.ad;

/**
 * The reward of a rewarded ad that was watched.
 */
public class OguryReward {

    OguryReward() {
    }
}
