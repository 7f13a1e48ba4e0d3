/*
 * Single-method callback that receives a result as an untyped Object.
 */
package com.velvovik.exchange.sdk.utils;

public interface ResultCallback {
    void onResult(Object object);
}
