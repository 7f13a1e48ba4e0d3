/*
 * Base class for a consent dialog that runs as a Runnable on the main handler. Each run calls show
 * when isShowRequest is set and prepare otherwise, and any throwable becomes fail(10). Every
 * action first checks that the manager's platform is still this instance, so a replaced or
 * finished platform does nothing. Subclasses use resolveActivity to get a usable activity and
 * fallbackToSimple to hand over to SimpleGdprPlatform. They end through fail, whose postResult
 * clears the active platform.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.util.Log
import com.velvovik.internal.StringUtils
import com.velvovik.internal.content.screen.ScreenAdHelper
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.ConsentFlow

internal abstract class ConsentPlatform : Runnable {

    /**
     * When true, a status 12 failure keeps the platform waiting, and onActivityResumed reruns it
     * on a new activity.
     */
    var reopenOnResume = true
    var allowReshow = false
    var testMode = false
    var geography = 1
    /**
     * Remaining tries for status 11; ConsentManager sets 3 when repeating is allowed.
     */
    var attempts = 0

    var privacyPolicyUrl: String? = null
    var isShowRequest = false
    var activity: Activity? = null
    var dismissListener: ConsentFlow.OnDismissListener? = null

    abstract fun prepare()
    abstract fun show()

    override fun run() {
        if (Services.consentManager.platform != this) {
            return
        }
        try {
            if (isShowRequest) {
                show()
            } else {
                prepare()
            }
        } catch (e: Throwable) {
            val log = if (isShowRequest) "Show failed" else "Prepare failed"
            val message = StringUtils.newBuilder(log, ' ')
            message.append(Log.getStackTraceString(e))
            Services.consentManager.debug(message.toString(), Log.WARN)
            fail(10)
        }
    }

    fun resolveActivity(): Activity? {
        // The explicit activity wins over the current one. Each rejection below calls fail(12),
        // which keeps the platform alive when reopenOnResume is set.
        val activity = activity ?: Services.contextService.activityOrNull
        if (activity == null) {
            Services.consentManager.debug("Activity is null", Log.ERROR)
            fail(12)
            return null
        }
        if (activity.window == null) {
            Services.consentManager.debug("Activity with null windows is passed in.", Log.ERROR)
            fail(12)
            return null
        }

        if (activity.isDestroyed) {
            Services.consentManager.debug("Activity is destroyed", Log.ERROR)
            fail(12)
            return null
        }
        // No dialog is opened over a visible fullscreen ad.
        if (ScreenAdHelper.isAdShowing) {
            Services.consentManager.debug("Fullscreen Ad is visible", Log.WARN)
            fail(12)
            return null
        }
        // Cached so onActivityResumed can tell a different activity apart.
        this.activity = activity
        return activity
    }

    fun fallbackToSimple() {
        val consentManager = Services.consentManager
        if (consentManager.platform != this) return

        // A simple platform has nothing left to fall back to, so it ends the flow with status 10.
        if (this is SimpleGdprPlatform) {
            consentManager.postResult(10, dismissListener)
            return
        }

        // Type 1 makes later showFlow calls skip UMP.
        consentManager.platformType = 1
        consentManager.debug("Create Simple GDPR platform", Log.DEBUG)
        val fallback = SimpleGdprPlatform()

        fallback.apply {
            dismissListener = this@ConsentPlatform.dismissListener
            activity = this@ConsentPlatform.activity
            privacyPolicyUrl = this@ConsentPlatform.privacyPolicyUrl
            reopenOnResume = this@ConsentPlatform.reopenOnResume
            allowReshow = this@ConsentPlatform.allowReshow
            testMode = this@ConsentPlatform.testMode
            geography = this@ConsentPlatform.geography
            attempts = this@ConsentPlatform.attempts
        }

        // The fallback must be active before run(), which otherwise returns at once. isShowRequest
        // is not copied, so the fallback starts with prepare.
        consentManager.platform = fallback
        fallback.run()
    }

    fun onActivityResumed(activity: Activity) {
        // Resuming the same activity does not reopen the dialog.
        if (reopenOnResume && activity != this.activity) {
            Services.consentManager.debug("Open new dialog on Activity resumed", Log.DEBUG)
            this.activity = activity
            run()
        }
    }

    open fun fail(status: Int) {
        val consentManager = Services.consentManager
        if (consentManager.platform != this) return

        val flow = dismissListener
        var keep = false
        when (status) {
            11 -> {
                // Status 11 is retried after one second while more than one attempt remains and
                // retry is allowed by configuration.
                if (attempts > 1 && Services.privacy.isRetryAllowed()) {
                    // Example: with 3 attempts there are two retries (3 to 2, 2 to 1); at 1 the
                    // status is posted.
                    attempts--
                    CASHandler.main(
                        1000,
                        this
                    )
                    return
                }
            }
            12 -> {
                // Only the activity is dropped when keeping; listener and platform stay so a
                // resumed activity can retry.
                keep = reopenOnResume
            }
        }
        if (keep) {
            activity = null
        } else {
            consentManager.postResult(status, flow)
            activity = null
            dismissListener = null
        }
    }
}
