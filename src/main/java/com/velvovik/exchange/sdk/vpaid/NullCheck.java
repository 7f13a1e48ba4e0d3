package com.velvovik.exchange.sdk.vpaid;

/**
 * Static helper only; the class is abstract so it is never instantiated.
 */
public abstract class NullCheck {

    // Fails with a ClassCastException for any non-null argument
    public static void assertNull(Object maybeNull) {
        // A null argument returns normally.
        if (maybeNull != null)
            throw new ClassCastException();
    }
}
