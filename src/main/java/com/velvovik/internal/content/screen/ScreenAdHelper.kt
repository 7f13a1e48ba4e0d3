/*
 * Watches activity resumes during a full-screen ad and schedules a delayed failure when the ad's
 * activity appears to have been left without a dismiss callback. onActivityResumed inspects the
 * shared ScreenAdController.visibleAd and its tracked content, and may call
 * startImpressionTimeout, which keeps one shared pendingJob and cancels any previous one. When the
 * job fires, onImpressionTimeout reports onAdFailedToShow only if the same controller is still
 * visible and still has an ad. A launcher single-task restart also sets content flag 4 to block
 * the reward, unless remote config sets the level to 0.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.util.Log
import com.velvovik.internal.ActivityInfoUtils
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference

internal object ScreenAdHelper {

    fun startImpressionTimeout(timeout: Int, id: Int, controller: ScreenAdController) {
        if (Services.isDebugMode()) {
            controller.debug("(D) Impression ad timeout #$id " + if (timeout > 0)
                    "began $timeout ms" else "disabled by remote config",
                Log.VERBOSE
            )
        }
        // A timeout of 0 or less only logs. Otherwise the controller is held weakly, so the posted
        // job does not keep it alive.
        if (timeout <= 0) return

        val weakRef = WeakReference(controller)
        // Only one timeout is pending across all controllers, and a new one replaces the old.
        ScreenAdController.pendingJob?.cancelJob()
        ScreenAdController.pendingJob = CASHandler.post(timeout) {
            onImpressionTimeout(weakRef, id)
        }
    }

    fun onImpressionTimeout(reference: WeakReference<ScreenAdController>, id: Int) {
        val controller = reference.get() ?: return
        // Drops the timeout if another ad, or none, is now visible, since the job can outlive the
        // impression it was started for.
        if (controller !== ScreenAdController.visibleAd) return
        val ad = controller.currentAd ?: return

        // Only ids 1 to 3 produce an error; any other id ends silently.
        val error = when (id) {
            1 -> AdError(13, "Ad Activity destroyed due to launcher activity restart")
            2 -> AdError(0, "Ad Activity was destroyed, but the dismiss callback was not triggered")
            3 -> AdError(0, "An unhandled error occurred, please check the logs for details")
            else -> return
        }
        controller.onAdFailedToShow(ad, error)
    }

    fun onActivityResumed(activity: Activity) {
        // Any resume cancels a pending timeout first, so returning to an activity before the
        // timeout fires prevents the failure.
        ScreenAdController.pendingJob?.cancelJob()
        ScreenAdController.pendingJob = null

        val controller = ScreenAdController.visibleAd ?: return
        val content = controller.adTracker ?: return
        val activityClass = activity.javaClass
        val isShownActivity = activityClass == controller.shownActivityClass
        val pendingClass = controller.pendingActivityClass
        // On the first resume with no pendingActivityClass, an activity other than the ad's is
        // remembered, and later resumes of that same class are ignored.
        if (pendingClass == null) {
            if (!isShownActivity) {
                controller.pendingActivityClass = activityClass
            }
            return
        }
        if (activityClass == pendingClass) return

        // The cast assumes the request is a ScreenAdRequest. Core-unit requests never get the
        // timeout.
        val parameters = (controller.request as ScreenAdRequest).parameters
        if (parameters != null && parameters.isCoreUnit) return

        // True only with launchSingleTaskEnabled, a launcher-category intent and single-task
        // launch mode; a null intent gives false.
        val singleTaskRestart = Services.launchSingleTaskEnabled && activity.intent?.run {
            hasCategory(Intent.CATEGORY_LAUNCHER)
                    && ActivityInfoUtils.getActivityInfo(activity).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        } == true

        if (singleTaskRestart) {
            controller.debug("Launch single task ${activityClass.name}", Log.WARN)

            val params = content.mainAdManager.settings
            val singleTaskLevel = params.getIntParameter("no_reward_abuse_restart", -1)
            // The default of -1 also blocks, so only an explicit 0 leaves the reward allowed.
            if (singleTaskLevel != 0) {
                controller.debug("Block user reward for Restart Single task activity abuse", Log.WARN)
                content.checkAndSetFlag(4)
            }
        } else {
            // Without a single-task restart, only a resume of the ad's own activity continues, and
            // screenad_break_osaa = 0 turns this off.
            if (!isShownActivity) return
            val singleTaskLevel = content.mainAdManager.settings.getIntParameter("screenad_break_osaa", -1)
            if (singleTaskLevel == 0) return
        }

        // Content flag 0x10 disables the impression timeout
        if ((content.stateFlags and 0x10) == 16) return

        // For example, with no remote value this waits 1500 ms, using id 1 after a single-task
        // restart and id 2 otherwise.
        val breakTime = content.mainAdManager.settings.getIntParameter("screenad_break_dfc", 1500)
        startImpressionTimeout(breakTime, if (singleTaskRestart) 1 else 2, controller)
    }

    /**
     * True while any controller is the visible ad.
     */
    val isAdShowing: Boolean
        get() = ScreenAdController.visibleAd != null
}
