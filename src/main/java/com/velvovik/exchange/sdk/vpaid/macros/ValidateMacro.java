package com.velvovik.exchange.sdk.vpaid.macros;

/**
 * Keeps the URL valid after the replacements: spaces, which a URL cannot hold, are encoded.
 */
public class ValidateMacro {
    public String apply(String payload) {
        // Only spaces are encoded; other characters pass unchanged.
        return payload.replace(" ", "%20");
    }
}
