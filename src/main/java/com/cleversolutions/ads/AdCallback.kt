package com.cleversolutions.ads

/**
 * Callback of one show of an interstitial or rewarded ad.
 */
interface AdCallback {
    /**
     * Every method has an empty default, so an implementer overrides only the events it needs.
     */
    fun onShown(ad: AdStatusHandler) {}

    fun onShowFailed(message: String) {}

    fun onClicked() {}

    /**
     * The user earned the reward of a rewarded ad.
     */
    fun onComplete() {}

    fun onClosed() {}
}
