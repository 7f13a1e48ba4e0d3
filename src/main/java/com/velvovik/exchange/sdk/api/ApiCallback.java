/*
 * Result of an API call: a bid id, or the error.
 */
package com.velvovik.exchange.sdk.api;

public interface ApiCallback {

    void onSuccess(String bidId);

    void onError(Throwable error);
}
