package com.velvovik.exchange.sdk.visibility;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The tracker of each tracked view. A view is watched until it is released: once it has been
 * reported visible, or when its tracker is cleared; its tracker then reports it no more.
 */
public abstract class VisibilityTrackers {

    /**
     * Weak keys: an entry goes once its view is otherwise unreachable, released or not.
     */
    private static final Map<View, VisibilityTracker> trackers = new WeakHashMap<>();

    public static void startTracking(View view, VisibilityTracker tracker) {
        // A second tracker for the same view replaces the first in this map.
        trackers.put(view, tracker);
        tracker.startTracking(view, null);
    }

    public static void release(View view) {
        VisibilityTracker tracker = trackers.remove(view);
        // Releasing an untracked view does nothing.
        if (tracker != null) {
            tracker.viewFirstSeen.remove(view);
            if (tracker.visibilityObserver != null) tracker.visibilityObserver.removeView(view);
        }
    }
}
