package com.velvovik.exchange.sdk.vpaid.macros;

/**
 * The last stage: no macro is left for it, so the URL goes out as the stages before made it.
 */
public class FinalizeMacro {
    /**
     * A null payload also comes back as null, with no exception.
     */
    public String apply(String payload) {
        return payload;
    }
}
