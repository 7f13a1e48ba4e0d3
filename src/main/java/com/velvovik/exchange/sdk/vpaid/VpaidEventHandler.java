/*
 * Receives settings and events from a VPAID ad player, such as autoplay, visibility, volume, mute
 * and looping, plus lifecycle, click, URL and error notices. Subclasses must implement the
 * abstract callbacks. setFullscreen, onStart, onStop and onComplete do nothing by default and need
 * overriding only when a subclass uses them.
 */
package com.velvovik.exchange.sdk.vpaid;

public abstract class VpaidEventHandler {

    public void setFullscreen(Boolean value) {
    }

    public abstract void setAutoplay(Boolean value);

    public abstract void setVisible(Boolean value);

    public abstract void onResponse(VpaidError message);

    public abstract void setVolume(int value);

    public abstract void setMuted(Boolean value);

    public abstract void setLooping(boolean value);

    public abstract void onWarning(String warning);

    public abstract void onEvent(String id);

    public abstract void onMessage(String message);

    public abstract void onAdError();

    public abstract void onClick();

    public abstract void onUrl(String url);

    public abstract void onPause();

    public abstract void onQuartile();

    public abstract void onResume();

    public abstract void onSkip();

    public void onStart() {
    }

    public void onStop() {
    }

    public void onComplete() {
    }

    public abstract void onLoaded();

    public abstract void onFinish();
}
