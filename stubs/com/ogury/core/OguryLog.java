// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.core;

public final class OguryLog {

    public enum Level {
        DEBUG,
        ERROR
    }

    private static volatile Level level;

    private OguryLog() {
    }

    public static void enable(Level level) {
        OguryLog.level = level;
    }
}
