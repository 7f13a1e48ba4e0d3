package com.velvovik.exchange.sdk.interstitial;

/**
 * Events of a shown interstitial, sent from its screen to its presenter as local broadcasts.
 */
public class InterstitialEvents {

    public enum Event {
        SHOW,
        CLICK,
        DISMISS,
        ERROR,
        PLAYABLE_SKIP_CLICK;

        public String getAction() {
            // Sender and receiver both derive actions from name(), so renaming a constant changes
            // its action.
            return "com.velvovik.exchange.interstitial." + name();
        }
    }
}
