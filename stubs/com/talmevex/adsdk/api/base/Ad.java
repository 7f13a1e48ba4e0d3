// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.base;

/**
 * A loaded ad of any format; its events go to the listener set on it.
 */
public interface Ad {

    void setAdListener(AdListener listener);

    /**
     * No events are reported after destroy.
     */
    void destroy();
}
