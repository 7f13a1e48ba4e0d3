// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.ad.common;

/**
 * The name and version of the mediation that loads the ads.
 */
public class OguryMediation {

    private final String name;
    private final String version;

    public OguryMediation(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
