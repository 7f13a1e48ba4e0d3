package com.velvovik.exchange.sdk.rewarded;

/**
 * What the view model of a rewarded ad reports to its ad.
 */
public interface RewardedAdListener {

    /**
     * Reported once the view model has the ad ready to show.
     */
    void onLoaded();

    void onEvent(RewardedEvent.EventType event);

    void onStorePicture();

    /**
     * The ad's screen has closed.
     */
    void onClosed();

    /**
     * The creative asks to close the ad's screen.
     */
    void onDismissed();
}
