// Stand-in for the IAB Open Measurement SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.iab.omid.library.casai.adsession;

import com.iab.omid.library.casai.adsession.media.VastProperties;

/**
 * This stub makes a new AdEvents on each call, unlike OMID, which allows only one per session.
 */
public final class AdEvents {

    private final AdSession session;
    private boolean impression;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (!session.isStarted()) throw new IllegalStateException("AdSession is not started");
        if (impression) throw new IllegalStateException("Impression already occurred");
        impression = true;
    }

    public void loaded() {
        if (!session.isStarted()) throw new IllegalStateException("AdSession is not started");
    }

    public void loaded(VastProperties properties) {
        if (properties == null) throw new IllegalArgumentException("VastProperties is null");
        loaded();
    }
}
