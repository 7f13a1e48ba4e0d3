/*
 * Fixed ad sizes, each holding the width and height given to the enum constructor and read back
 * through the two getters.
 */
package com.velvovik.exchange.sdk.models;

/**
 * Ad sizes in dp; SIZE_INTERSTITIAL stands for the full screen.
 */
public enum AdSize {
    SIZE_320x50(320, 50),
    SIZE_300x50(300, 50),
    SIZE_300x250(300, 250),
    SIZE_728x90(728, 90),
    SIZE_160x600(160, 600),
    SIZE_300x600(300, 600),
    SIZE_320x480(320, 480),
    SIZE_480x320(480, 320),
    SIZE_768x1024(768, 1024),
    SIZE_1024x768(1024, 768),
    /**
     * Both getters return 0 for this constant, so its values are not real dimensions.
     */
    SIZE_INTERSTITIAL(0, 0);

    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
