/*
 * Lambda-ready callback given the ad's content info when a reward is earned.
 */
package com.velvovik.sdk.screen

import com.velvovik.sdk.AdContentInfo

fun interface OnRewardEarnedListener {
    fun onUserEarnedReward(ad: AdContentInfo)
}
