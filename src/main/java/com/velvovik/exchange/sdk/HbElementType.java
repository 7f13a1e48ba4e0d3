/*
 * Two element kinds: the creative itself and its action button.
 */
package com.velvovik.exchange.sdk;

public enum HbElementType {
    HB_CREATIVE,
    HB_ACTION_BUTTON
}
