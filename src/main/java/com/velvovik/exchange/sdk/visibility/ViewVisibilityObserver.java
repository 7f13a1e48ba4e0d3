/*
 * Decides, on the main thread, which tracked views show at least their required fraction of pixels
 * and reports both groups to a listener. startTracking attaches a pre-draw listener to the first
 * view's tree observer and stores one entry per view with its threshold. Each pre-draw, and each
 * new entry, posts a check 100 ms later, and a flag keeps only one check pending at a time. The
 * check compares each view's local visible rectangle with its full size, sorts the views into
 * visible and not-visible lists and hands both to the ChangeListener, while a weakly held
 * ResultCallback also receives a passing ratio. If the ChangeListener is gone at pre-draw time,
 * reset drops all entries and detaches the pre-draw listener.
 */
package com.velvovik.exchange.sdk.visibility;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velvovik.exchange.sdk.utils.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ViewVisibilityObserver {

    private final static String logTag = "zs";
    /**
     * Only the first view passed to startTracking is stored here; its tree observer carries the
     * pre-draw listener that drives every check.
     */
    protected WeakReference trackedViewRef = null;
    /**
     * Weak, so this class does not keep the ChangeListener alive; once it is collected, the next
     * pre-draw calls reset.
     */
    protected WeakReference listenerRef = null;
    private WeakReference ratioListenerRef;
    /**
     * Holds TrackedView entries, at most one per view, because startTracking skips views already
     * present.
     */
    protected final List trackedEntries = new ArrayList<>();
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from posting a check until that check starts running, so repeated pre-draws cannot
     * queue more than one check.
     */
    protected boolean checkScheduled = false;
    protected final VisibilityCheckTask checkTask = new VisibilityCheckTask();
    protected ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (listenerRef == null || listenerRef.get() == null) {
                reset();
            } else {
                scheduleCheck();
            }
            // Returning true lets the frame draw; this listener only observes.
            return true;
        }
    };

    /**
     * Returns the entry position for a view, or -1; matching goes through TrackedView.equals,
     * which compares a View argument to the entry's view.
     */
    protected int indexOfView(View trackedView) {
        for (int i = 0; i < trackedEntries.size(); i++) {
            TrackedView trackedEntry = ((TrackedView) trackedEntries.get(i));
            if (trackedEntry.equals(trackedView)) {
                return i;
            }
        }

        return -1;
    }

    protected void scheduleCheck() {
        if (this.checkScheduled)
            return;

        this.checkScheduled = true;
        // The delay lets the many pre-draw passes of one layout or scroll share a single check.
        this.handler.postDelayed(this.checkTask, 100L);
    }

    public void removeView(View view) {
        int index = indexOfView(view);
        if (index >= 0)
            trackedEntries.remove(index);
    }

    public void reset() {
        handler.removeMessages(0);
        if (ratioListenerRef != null)
            ratioListenerRef.clear();
        trackedEntries.clear();
        checkScheduled = false;
        if (trackedViewRef != null) {
            View view = (View) trackedViewRef.get();
            if (view != null && preDrawListener != null) {
                ViewTreeObserver vto = view.getViewTreeObserver();
                // A tree observer that is no longer alive throws when used, so removal happens
                // only while it is alive.
                if (vto.isAlive())
                    vto.removeOnPreDrawListener(preDrawListener);
                preDrawListener = null;
            }
        }
        listenerRef = null;
    }

    /**
     * The callback reference is replaced even when the view is already tracked, but the ratio is
     * kept only from the first call for a view.
     */
    public void startTracking(View view, double visibleRatio, ResultCallback callback) {
        if (trackedViewRef == null) {
            trackedViewRef = new WeakReference(view);
            ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnPreDrawListener(preDrawListener);
            } else {
                Log.d(logTag, "Unable to start tracking, Window ViewTreeObserver is not alive");
            }
        }
        ratioListenerRef = new WeakReference(callback);

        if (isTracked(view)) {
            return;
        }

        TrackedView trackedEntry = new TrackedView();
        trackedEntry.view = view;
        trackedEntry.minVisibleRatio = visibleRatio;
        trackedEntries.add(trackedEntry);

        scheduleCheck();
    }

    public void setListener(ChangeListener listener) {
        listenerRef = new WeakReference(listener);
    }

    protected boolean isTracked(View trackedView) {
        return indexOfView(trackedView) >= 0;
    }

    protected class VisibilityCheckTask implements Runnable {

        private final Rect visibleRect;
        private final ArrayList notVisibleViews;
        private final ArrayList visibleViews;
        private boolean ratioReported = false;

        VisibilityCheckTask(){
            visibleRect = new Rect();
            notVisibleViews = new ArrayList();
            visibleViews = new ArrayList();
        }

        public void run() {

            // Cleared first so that pre-draws during or after this run can post the next check.
            checkScheduled = false;

            for (Object o : trackedEntries) {
                TrackedView trackedEntry = (TrackedView) o;
                if (meetsVisibleRatio(trackedEntry)) {
                    visibleViews.add(trackedEntry.view);
                } else {
                    notVisibleViews.add(trackedEntry.view);
                }
            }

            // Both lists are cleared as soon as this call returns, so a listener must copy them to
            // keep their contents.
            if (listenerRef != null && listenerRef.get() != null) {
                ((ChangeListener) listenerRef.get()).onVisibilityChanged(visibleViews, notVisibleViews);
            }

            notVisibleViews.clear();
            visibleViews.clear();
        }

        // The first ratio that passes the threshold is reported to the callback once
        protected boolean meetsVisibleRatio(TrackedView trackedView) {
            View view = trackedView.view;
            // Views that are unshown or have no parent count as not visible without being
            // measured.
            if (view == null || !view.isShown() || view.getParent() == null) {
                return false;
            }

            // getLocalVisibleRect returns false when none of the view is visible, which counts as
            // not visible.
            if (!view.getLocalVisibleRect(visibleRect)) {
                return false;
            }

            // Visible area over full area: a 200x100 view whose visible rectangle is 200x25 gives
            // 5000 / 20000 = 0.25, which fails a threshold of 0.5.
            double visibleRatio = (double) (float) (visibleRect.height() * visibleRect.width()) / (float)(view.getHeight() * view.getWidth());
            boolean meetsVisibilityRatio = visibleRatio >= trackedView.minVisibleRatio;
            // ratioReported belongs to the single task instance, so after one report no later view
            // or check reaches the callback.
            if (meetsVisibilityRatio && ratioListenerRef.get() != null && !ratioReported) {
                ((ResultCallback) ratioListenerRef.get()).onResult(visibleRatio);
                ratioReported = true;
            }

            return meetsVisibilityRatio;
        }
    }

    /**
     * One tracked view together with the minimum visible fraction it must reach.
     */
    protected static class TrackedView {

        public View view;
        public double minVisibleRatio;
        private final String tag = TrackedView.class.getSimpleName();

        /**
         * Equal to a View when that View equals the stored view, which lets indexOfView search by
         * view; any other object falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof View) {
                return obj.equals(view);
            } else {
                return super.equals(obj);
            }
        }
    }

    /**
     * Receives the result of each check, with the views that met their threshold first and the
     * rest second.
     */
    public interface ChangeListener {

        void onVisibilityChanged(List visibleViews, List notVisibleViews);
    }
}
