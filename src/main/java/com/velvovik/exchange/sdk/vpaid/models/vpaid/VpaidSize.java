/*
 * Pairs a width and a height given at construction; with no setters, neither value can change
 * afterwards.
 */
package com.velvovik.exchange.sdk.vpaid.models.vpaid;

public class VpaidSize {
    private int width;
    private int height;

    public VpaidSize(int w, int h) {
        width = w;
        height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
