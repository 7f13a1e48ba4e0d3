/*
 * Reports views that stay visible for long enough. Each view is passed to a
 * ViewVisibilityObserver, created on first use, whose visible and not-visible lists reach this
 * class through observerListener. The first time a view shows as visible, its uptime is recorded
 * in viewFirstSeen; a not-visible report removes it, so its timer starts over. While that map has
 * entries, a check runs 250 ms later, tells the ViewVisibleListener about each view whose recorded
 * time is at least minVisibleDurationMs old, and then releases those views through
 * VisibilityTrackers. If the listener is gone when the observer reports, clear detaches
 * everything.
 */
package com.velvovik.exchange.sdk.visibility;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.velvovik.exchange.sdk.models.AdSize;
import com.velvovik.exchange.sdk.utils.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VisibilityTracker {

    /**
     * Weak reference to the ViewVisibleListener; when it is empty at an observer report, clear is
     * called.
     */
    protected WeakReference listenerRef = null;
    protected final List trackedViews = new ArrayList<>();
    /**
     * Maps a view to the uptime in milliseconds at which its current unbroken visible run began.
     */
    protected final HashMap viewFirstSeen = new HashMap<>();
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected final Runnable checkRunnable = new VisibilityChecker();
    protected ViewVisibilityObserver visibilityObserver = null;
    /**
     * Passed to the observer when startTracking runs, so a change affects only views tracked
     * afterwards.
     */
    protected double visibleRatio = 0.0;
    protected int minVisibleDurationMs = 0;
    protected ViewVisibilityObserver.ChangeListener observerListener = new ViewVisibilityObserver.ChangeListener() {
        @Override
        public void onVisibilityChanged(List visibleViews, List notVisibleViews) {
            if (listenerRef == null || listenerRef.get() == null) {
                clear();
                return;
            }

            for (Object o : visibleViews) {
                // An existing entry keeps its older start time, so repeated visible reports do not
                // restart the count.
                if (viewFirstSeen.containsKey(o))
                    continue;

                viewFirstSeen.put(o, SystemClock.uptimeMillis());
            }

            for (Object o : notVisibleViews) {
                viewFirstSeen.remove(o);
            }

            // Checks are needed only while some view is still counting toward the duration.
            if (!viewFirstSeen.isEmpty())
                scheduleCheck();
        }
    };

    /**
     * A null argument keeps the default of zero; with no duration, a view is reported at the first
     * check after it is seen.
     */
    public VisibilityTracker(Integer minVisibleDurationMs, Double visibleRatio) {
        if (minVisibleDurationMs != null) {
            this.minVisibleDurationMs = minVisibleDurationMs;
        }

        if (visibleRatio != null) {
            this.visibleRatio = visibleRatio;
        }
    }

    /**
     * A View matches when it is tracked and a listener when it is the one set; any other object
     * falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof View){
            return trackedViews.contains(obj);
        } else if (obj instanceof ViewVisibleListener){
            return listenerRef != null && obj.equals(listenerRef.get());
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    protected ViewVisibilityObserver getVisibilityObserver() {
        if (visibilityObserver == null) {
            visibilityObserver = new ViewVisibilityObserver();
            visibilityObserver.setListener(observerListener);
        }
        return visibilityObserver;
    }

    public boolean hasNoTrackedViews() {
        return trackedViews.isEmpty();
    }

    protected void scheduleCheck() {
        if (handler.hasMessages(0))
            return;

        handler.postDelayed(checkRunnable, 250);
    }

    /**
     * Releases every tracked view, empties both collections, and resets and drops the observer, so
     * the next startTracking builds a new one.
     */
    public void clear() {
        for (Object o : trackedViews) {
            VisibilityTrackers.release((View)o);
        }
        handler.removeMessages(0);
        trackedViews.clear();
        viewFirstSeen.clear();

        if (visibilityObserver != null) {
            visibilityObserver.reset();
            visibilityObserver = null;
        }
    }

    /**
     * Goes through getVisibilityObserver, so an observer is created here if none exists yet.
     */
    public void stopTracking(View view) {
        trackedViews.remove(view);
        viewFirstSeen.remove(view);
        getVisibilityObserver().removeView(view);
    }

    /**
     * Views already in trackedViews are ignored; otherwise the view goes to the observer with the
     * current visibleRatio and the callback.
     */
    public void startTracking(View view, ResultCallback callback){
        if (trackedViews.contains(view))
            return;

        trackedViews.add(view);
        getVisibilityObserver().startTracking(view, visibleRatio, callback);
    }

    /**
     * An explicit ratio wins over the size; when both are null, the current ratio is kept.
     */
    public void setVisibleRatio(AdSize size, Double visibleRatio) {
        if (visibleRatio != null) {
            this.visibleRatio = visibleRatio;
        } else if (size != null) {
            // Every known size falls back to a zero ratio
            switch (size) {
                case SIZE_160x600:
                case SIZE_300x600:
                case SIZE_320x480:
                case SIZE_480x320:
                case SIZE_768x1024:
                case SIZE_1024x768:
                    this.visibleRatio = 0.0;
                    break;
                default:
                    this.visibleRatio = 0.0;
                    break;
            }
        }
    }

    public void setListener(ViewVisibleListener listener) {
        listenerRef = new WeakReference(listener);
    }

    protected class VisibilityChecker implements Runnable {

        private final List pendingViews = new ArrayList<>();

        VisibilityChecker(){ }

        // Reports views that stayed visible for at least the minimum duration
        public void run() {
            // With minVisibleDurationMs 1000 and a first-seen time of 5000, a run at 5250 finds
            // 250 ms and skips the view, while a run at 6000 or later reports it.
            for (Map.Entry entry : (Set<Map.Entry>) viewFirstSeen.entrySet()) {

                View view = (View) entry.getKey();
                long time = (long)entry.getValue();
                long duration = SystemClock.uptimeMillis() - time;
                if (duration < minVisibleDurationMs)
                    continue;

                if (listenerRef != null && listenerRef.get() != null) {
                    ((ViewVisibleListener) listenerRef.get()).onViewVisible(view);
                }
                pendingViews.add(view);
            }

            // Release runs only after the loop, so any change it makes to the tracked state does
            // not happen while the entry set is being iterated.
            for (Object o : pendingViews) {
                VisibilityTrackers.release((View) o);
            }
            pendingViews.clear();

            // Keeps polling every 250 ms while any view is still waiting to reach the duration.
            if (!viewFirstSeen.isEmpty())
                scheduleCheck();
        }
    }

    public interface ViewVisibleListener {

        void onViewVisible(View view);
    }
}
