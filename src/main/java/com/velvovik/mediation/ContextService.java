package com.velvovik.mediation;

import android.app.Activity;
import android.app.Application;

/**
 * Gives the application and the activity currently in the foreground.
 */
public interface ContextService {

    /**
     * Null until the SDK has been given a context.
     */
    Application getApplication();

    /**
     * Null when no activity is resumed.
     */
    Activity getActivityOrNull();
}
