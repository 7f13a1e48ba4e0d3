/*
 * Runs the consent dialog flow. readServices loads the platform type and a default privacy policy
 * URL from config. presentAutomatically or showFlow then picks a ConsentPlatform and runs it on
 * the main handler. Only one platform is active at a time: while `platform` is set, showFlow
 * reports status 13 instead of opening another dialog. Platforms finish through postResult, which
 * clears that state and posts applyStatus; applyStatus maps the status, tells the dismiss listener
 * and, unless consent blocks them, dispatches pending events.
 */
package com.velvovik.internal.consent

import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.main.AdapterUnits
import com.velvovik.internal.main.ServiceModule
import com.velvovik.internal.services.Services
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.ConsentFlow

internal class ConsentManager : ServiceModule, DebugUnit {

    var privacyPolicyUrl: String? = null
    /**
     * Value 2 tries the UMP controller first, 0 shows no dialog and any other value goes straight
     * to SimpleGdprPlatform; fallbackToSimple sets it to 1.
     */
    var platformType = 2 /*GoogleUMP*/

    var presented = false
    /**
     * Both presentAutomatically and showFlow null this, so automatic presentation runs at most
     * once.
     */
    var pendingFlow: ConsentFlow? = ConsentFlow()
    var resultCode = 0
    /**
     * Non-null while a dialog is in progress; ConsentPlatform checks it against itself, so a
     * replaced platform stops acting.
     */
    var platform: ConsentPlatform? = null

    override fun readServices(services: AdapterUnits) {
        val config = services.serviceModule.config ?: return

        platformType = config.optInt("consentPlatform", platformType)

        // The stored URL is trimmed, but the logged one is the raw value.
        config.opt("privacyPolicyUrl")?.toString()?.let {
            privacyPolicyUrl = it.trim()
            debug("Default privacy policy URL: $it", Log.DEBUG)
        }
    }

    /**
     * Returns true only when a dialog was scheduled; a used or disabled flow, or type 0, gives
     * false.
     */
    fun presentAutomatically(): Boolean{
        val flow = pendingFlow ?: return false
        pendingFlow = null
        if (!flow.isEnabled) return false

        when (platformType) {
            0 -> {
                resultCode = if (Services.privacy.isAppliesGDPR) 5 else 4
                reportStatus(resultCode, flow.dismissListener)
            }
            else -> {
                debug("Presented automatically", Log.DEBUG)
                presented = true
                CASHandler.main { showFlow(flow, false, true) }
                return true
            }
        }
        return false
    }

    /**
     * Shows the preferred platform consent dialog.
     */
    fun showFlow(flow: ConsentFlow, allowReshow: Boolean, canRepeat: Boolean) {
        pendingFlow = null
        if (platform != null) {
            reportStatus(13, flow.dismissListener)
            return
        }
        when (platformType) {
            0 -> {
                // The null listener still lets applyStatus map status 5 and dispatch events; the
                // flow's listener is told 5 or 4 separately below.
                postResult(5, null)
                val listener = flow.dismissListener
                resultCode = if (Services.privacy.isAppliesGDPR) 5 else 4
                reportStatus(resultCode, listener)
                return
            }
        }

        // Unless bit 1 of Services.flags is set, a flow with a UI context goes to ConsentTask and
        // no platform is built here.
        if (Services.flags and 1 != 1) {
            flow.uiContext?.let {
                CASHandler.post(ConsentTask(it, flow, allowReshow, canRepeat))
                return
            }
        }

        val application = Services.contextService.application
        // Without an application no platform can be built, so status 12 is both posted and
        // reported to the listener.
        if (application == null){
            postResult(12, null)
            reportStatus(12, flow.dismissListener)
            return
        }

        var newPlatform: ConsentPlatform? = null
        if (platformType == 2) {
            // The UMP class is probed by name so builds without it still work; a constructor
            // exception also falls through to SimpleGdprPlatform.
            if (CASUtils.classForName("com.google.android.ump.UserMessagingPlatform") != null) {
                debug("Create Google User Messaging platform", Log.DEBUG)
                try {
                    newPlatform = UmpConsentController(application)
                } catch (e: Exception) {
                    debug("Failed " + Log.getStackTraceString(e), Log.WARN)
                }
            }
            if (newPlatform == null) {
                debug("Google User Messaging platform not included in build", Log.DEBUG)
            }
        }
        if (newPlatform == null) {
            debug("Create Simple GDPR platform", Log.DEBUG)
            newPlatform = SimpleGdprPlatform()
        }

        newPlatform.apply {
            this.allowReshow = allowReshow
            activity = flow.uiContext
            dismissListener = flow.dismissListener
            privacyPolicyUrl = flow.privacyPolicyUrl
            geography = flow.debugGeography
            testMode = flow.forceTesting || Services.isTestMode()
            // With canRepeat the platform gets three tries for status 11; otherwise it reopens on
            // resume only when the flow gave no UI context.
            if (canRepeat) attempts = 3
            else reopenOnResume = flow.uiContext == null

            if (privacyPolicyUrl.isNullOrBlank()) {
                privacyPolicyUrl = this@ConsentManager.privacyPolicyUrl
            }
        }

        // Set before posting, because run() returns at once for a platform that is not the current
        // one.
        platform = newPlatform
        presented = true
        CASHandler.main(newPlatform)
    }

    fun postResult(cdsStatus: Int, listener: ConsentFlow.OnDismissListener?) {
        platform = null
        presented = false
        // applyStatus runs later on the handler, after platform has already been cleared.
        CASHandler.post { applyStatus(cdsStatus, listener) }
    }

    private fun applyStatus(status: Int, listener: ConsentFlow.OnDismissListener?) {
        resultCode = Services.privacy.mapStatus(status)
        presented = false
        reportStatus(resultCode, listener)

        // Pending events stay queued while consent is blocked.
        if (Services.isConsentBlocked()) return

        CASUtils.dispatchEvents(Services.pendingEvents)
    }

    private fun reportStatus(status: Int, listener: ConsentFlow.OnDismissListener?) {
        // Codes other than 3, 4, 5, 11, 12 and 13, such as 10 from a failed prepare or show, are
        // logged as an internal failure.
        debug("Status: " + when (status) {
            3 -> "obtained"
            4 -> "not required"
            5 -> "unavailable"
            11 -> "no internet connection"
            12 -> "failed without UI Context"
            13 -> "failed due to another dialog already shown"
            else -> "failed internal"
        }, Log.DEBUG)
        listener ?: return
        CASHandler.main {
            // Listener exceptions other than AssertionError are only logged, so they do not escape
            // the main-thread callback.
            try {
                listener.onConsentFlowDismissed(status)
            } catch (e: AssertionError) {
                // Assertion failures are passed through
                throw e
            } catch (e: Throwable) {
                debug("On dismiss listener " + Log.getStackTraceString(e), Log.ERROR)
            }
        }
    }

    override val logTag: String
        get() = "Consent Flow"

}
