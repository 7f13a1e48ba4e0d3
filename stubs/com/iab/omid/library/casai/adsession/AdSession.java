// Stand-in for the IAB Open Measurement SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.iab.omid.library.casai.adsession;

import android.view.View;

/**
 * One measured ad: started once and finished once; its ad view is registered while it is open.
 */
public final class AdSession {

    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) throw new IllegalArgumentException("Null configuration or context");
        return new AdSession();
    }

    public void start() {
        if (finished) throw new IllegalStateException("AdSession is finished");
        started = true;
    }

    public void finish() {
        finished = true;
        adView = null;
    }

    public void registerAdView(View view) {
        if (!finished) adView = view;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (view == null) throw new IllegalArgumentException("Friendly obstruction is null");
        if (view == adView) throw new IllegalArgumentException("The ad view cannot be an obstruction");
    }

    boolean isStarted() {
        return started && !finished;
    }
}
