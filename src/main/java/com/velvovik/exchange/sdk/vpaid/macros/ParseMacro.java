package com.velvovik.exchange.sdk.vpaid.macros;

/**
 * Finds the macros of the URL also where they were URL-encoded: "%5BTIMESTAMP%5D" becomes
 * "[TIMESTAMP]" for the stages after this one.
 */
public class ParseMacro {
    public String apply(String payload) {
        // Both hex cases are matched, as percent-encoding may use either.
        return payload.replace("%5B", "[").replace("%5b", "[").replace("%5D", "]").replace("%5d", "]");
    }
}
