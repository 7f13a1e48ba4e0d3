/*
 * Three countdown display styles, each tied to a fixed style identifier string stored in styleId.
 */
package com.velvovik.exchange.sdk;

public enum CountdownType {
    PIE_CHART("com.velvovik.adapters.verve.countdown.pie_chart"),
    TIMER("com.velvovik.adapters.verve.countdown.timer"),
    PROGRESS("com.velvovik.adapters.verve.countdown.progress");

    CountdownType(String styleId) {
        this.styleId = styleId;
    }

    private final String styleId;
}
