// Stand-in for the IAB Open Measurement SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.iab.omid.library.casai.adsession.media;

import com.iab.omid.library.casai.adsession.AdSession;

/**
 * Media events of a video session; each one only checks its arguments here.
 */
public final class MediaEvents {

    private MediaEvents() {
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        return new MediaEvents();
    }

    public void start(float duration, float volume) {
        if (duration <= 0) throw new IllegalArgumentException("Invalid duration");
        volumeChange(volume);
    }

    public void firstQuartile() {
    }

    public void midpoint() {
    }

    public void thirdQuartile() {
    }

    public void complete() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void bufferStart() {
    }

    public void bufferFinish() {
    }

    public void skipped() {
    }

    public void volumeChange(float volume) {
        if (volume < 0 || volume > 1) throw new IllegalArgumentException("Invalid volume");
    }

    public void adUserInteraction(InteractionType type) {
        if (type == null) throw new IllegalArgumentException("InteractionType is null");
    }
}
