/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.velvovik.exchange.sdk.api;

public interface ApiTag {
}
