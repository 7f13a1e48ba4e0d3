/*
 * Names the playback and interaction events that can be reported for video ads.
 */
package com.velvovik.exchange.sdk.viewability.baseom;

public enum VideoEvent {
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PAUSE,
    RESUME,
    BUFFER_START,
    BUFFER_FINISH,
    SKIPPED,
    CLICK
}
