/*
 * Implements ContextService over a volatile application field and an ActivityHolder. The holder
 * keeps only a weak reference to the last activity set, so get returns null once that activity has
 * been collected.
 */
package com.velvovik.internal.services;

import android.app.Activity;
import android.app.Application;

import com.velvovik.mediation.ContextService;

import java.lang.ref.WeakReference;

/**
 * The application and the resumed activity as Services tracks them; the activity is held weakly.
 */
public final class AppContextService implements ContextService {

    public final ActivityHolder activityHolder = new ActivityHolder();

    private volatile Application application;

    @Override
    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    @Override
    public Activity getActivityOrNull() {
        return activityHolder.get();
    }

    public static final class ActivityHolder {
        private volatile WeakReference<Activity> reference;

        public void set(Activity activity) {
            // A null argument empties the slot. Any activity replaces the current one with a new
            // weak reference.
            reference = activity != null ? new WeakReference<>(activity) : null;
        }

        public Activity get() {
            WeakReference<Activity> ref = reference;
            return ref != null ? ref.get() : null;
        }

        /**
         * Clears the slot only while it still holds the given activity.
         */
        void clear(Activity activity) {
            WeakReference<Activity> ref = reference;
            // Compares by identity, so clearing an older activity leaves a newer one that was set
            // in the meantime. A collected referent reads as null here and is kept.
            if (ref != null && ref.get() == activity) reference = null;
        }
    }
}
