/*
 * Delivers an AdResponse result, or the Throwable that stopped one.
 */
package com.velvovik.exchange.sdk.api;

import com.velvovik.exchange.sdk.models.AdResponse;

public interface ModelCallback {

    void onResult(AdResponse result);

    void onError(Throwable error);
}
