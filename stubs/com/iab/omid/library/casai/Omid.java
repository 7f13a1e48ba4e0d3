// Stand-in for the IAB Open Measurement SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.iab.omid.library.casai;

import android.content.Context;

public final class Omid {

    private static volatile boolean active;

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
