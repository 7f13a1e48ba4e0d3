/*
 * Empty abstract base type with no fields or methods.
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

public abstract class VastElement {
}
