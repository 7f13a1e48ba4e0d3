/*
 * Identity stage that returns its input unchanged, null included.
 */
package com.velvovik.exchange.sdk.vpaid.macros;

public class PassThroughMacro {
    public String apply(String payload) {
        return payload;
    }
}
