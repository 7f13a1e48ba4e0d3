package com.velvovik.exchange.sdk.api;

import android.app.Application;

/**
 * Client of the exchange's own API. Ads reach the SDK in the mediation bid, so it makes no
 * request of its own yet.
 */
public class ApiClient {

    /**
     * The application is not kept; building a client does nothing.
     */
    public ApiClient(Application app) {
    }
}
