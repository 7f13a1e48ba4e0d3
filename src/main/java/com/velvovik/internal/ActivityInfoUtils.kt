package com.velvovik.internal

import android.app.Activity
import android.content.pm.ActivityInfo

internal object ActivityInfoUtils {

    /**
     * The manifest entry of the activity; throws when the activity is not declared.
     */
    fun getActivityInfo(activity: Activity): ActivityInfo {
        // Flags 0 read only the basic manifest fields of the activity, without metadata.
        return activity.packageManager.getActivityInfo(activity.componentName, 0)
    }
}
