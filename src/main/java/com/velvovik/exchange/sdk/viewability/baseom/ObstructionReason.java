/*
 * Lists the reasons that can be given when a view is marked as an obstruction.
 */
package com.velvovik.exchange.sdk.viewability.baseom;

public enum ObstructionReason {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
