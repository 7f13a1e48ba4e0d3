package com.velvovik.exchange.sdk.vpaid.response;

/**
 * A parsed VAST/VPAID response, as the VAST loader gives it.
 */
public class AdResponse {
}
