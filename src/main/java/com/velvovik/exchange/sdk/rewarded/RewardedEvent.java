package com.velvovik.exchange.sdk.rewarded;

/**
 * Events of a shown rewarded ad, reported to its RewardedAdListener.
 */
public class RewardedEvent {

    public enum EventType {
        /**
         * The ad is on screen.
         */
        OPEN,
        CLICK,
        /**
         * The ad was displayed for its display time: the user earned the reward.
         */
        REWARD,
        ERROR,
        /**
         * These two events are not passed on to RewardedAd's callback.
         */
        PLAYABLE_SKIP_CLICK,
        CLOSE
    }
}
