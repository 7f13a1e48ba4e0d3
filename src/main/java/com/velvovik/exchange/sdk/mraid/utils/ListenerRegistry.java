/*
 * Keeps one lazily created registry that collects distinct listeners while it is enabled, so
 * setEnabled(true) must come before addListener.
 */
package com.velvovik.exchange.sdk.mraid.utils;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    private static ListenerRegistry instance;
    private final List listeners = new ArrayList<>();
    private boolean enabled = false;



    public static ListenerRegistry getInstance(){

        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    private ListenerRegistry() {
    }

    public void addListener(Listener listener) {
        // Duplicates are found through equals, and any listener added while disabled, the default
        // state, is dropped.
        if (enabled && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface Listener {

    }
}
