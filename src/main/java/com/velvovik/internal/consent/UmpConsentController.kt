/*
 * Runs the Google User Messaging Platform consent flow. prepare() requests a consent info update,
 * and its success callback calls show(). show() either shows a cached form or loads one, which is
 * then shown in onConsentFormLoadSuccess. Outcomes are form.show with this controller as dismissal
 * listener, fail with a numeric code, or fallbackToSimple for some form errors. A form that loads
 * while no activity resolves is kept in loadedForm for the next show().
 */
package com.velvovik.internal.consent

import android.content.Context
import android.util.Log

import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.cleversolutions.ads.android.CAS
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

internal class UmpConsentController(context: Context) : ConsentPlatform(),
    UserMessagingPlatform.OnConsentFormLoadSuccessListener, UserMessagingPlatform.OnConsentFormLoadFailureListener,
    ConsentInformation.OnConsentInfoUpdateFailureListener, ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ConsentForm.OnConsentFormDismissedListener {

    val consentInfo: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)
    var loadedForm: ConsentForm? = null
    /**
     * True from the update request until either update callback clears it, so prepare() ignores
     * calls made meanwhile.
     */
    var updating = false

    /**
     * Status OBTAINED after dismissal always ends in fail(3) with reshow turned off, and any error
     * is only logged. Otherwise a clean dismissal gives fail(4) and an error goes through
     * handleFormError.
     */
    override fun onConsentFormDismissed(e: FormError?) {
        if (consentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            if (e != null) {
                Services.debug("Dismissed with error: ${e.message}", Log.ERROR)
            }
            allowReshow = false
            fail(3)
        } else {
            if (e == null) {
                fail(4)
            } else {
                handleFormError(e)
            }
        }
    }

    override fun onConsentFormLoadFailure(error: FormError) {
        handleFormError(error)
    }

    override fun onConsentFormLoadSuccess(form: ConsentForm) {
        loadedForm = form
        // With no activity the form stays cached for a later show(). With an activity, the cache
        // is cleared before showing so the same form is not shown twice.
        resolveActivity()?.let { activity ->
            loadedForm = null
            Services.debug("Show Google UMP form", Log.DEBUG)
            form.show(activity, this)
        }
    }

    override fun onConsentInfoUpdateFailure(error: FormError) {
        updating = false
        handleFormError(error)
    }

    override fun onConsentInfoUpdateSuccess() {
        Services.debug("Update Consent info success", Log.VERBOSE)
        updating = false
        isShowRequest = true
        // Any throwable from show() is logged and becomes fail(10) instead of escaping the library
        // callback.
        try {
            show()
        } catch (e: Throwable) {
            Services.debug("Show failed ${Log.getStackTraceString(e)}", Log.WARN)
            fail(10)
        }
    }

    override fun prepare() {
        if (updating) {
            return
        }
        resolveActivity()?.let { activity ->
            Services.debug("Request Consent info update", Log.VERBOSE)
            val requestBuilder = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(Services.privacy.isTagForUnderAge())
            val testDeviceIDs = CAS.settings.testDeviceIDs
            // Debug settings are attached only in test mode or when test device hashes exist, and
            // forced testing follows testMode alone.
            if (testMode || testDeviceIDs.isNotEmpty()) {
                val debugBuilder = ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(geography)
                    .setForceTesting(testMode)
                for (deviceHash in testDeviceIDs) {
                    debugBuilder.addTestDeviceHashedId(deviceHash)
                }
                requestBuilder.setConsentDebugSettings(debugBuilder.build())
            }
            updating = true
            consentInfo.requestConsentInfoUpdate(activity, requestBuilder.build(), this, this)
        }
    }

    override fun show() {
        val status = consentInfo.consentStatus
        // With reshow allowed, show() fails with code 4 only when neither consent nor privacy
        // options are required, so OBTAINED still reaches the form. Without reshow, NOT_REQUIRED
        // fails with 4, OBTAINED fails with 3, and other statuses go on.
        if (allowReshow) {
            if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED &&
                consentInfo.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
            ) {
                fail(4)
                return
            }
        } else when (status) {
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                fail(4)
                return
            }
            ConsentInformation.ConsentStatus.OBTAINED -> {
                fail(3)
                return
            }
            else -> {}
        }

        if (!consentInfo.isConsentFormAvailable) {
            fail(5)
            return
        }
        val form = loadedForm
        if (form != null) {
            resolveActivity()?.let { activity ->
                loadedForm = null
                Services.debug("Show Google UMP form", Log.DEBUG)
                form.show(activity, this)
            }
            return
        }
        Services.debug("Load Consent form", Log.VERBOSE)
        // Loads with the application context, and the result arrives in onConsentFormLoadSuccess
        // or onConsentFormLoadFailure.
        UserMessagingPlatform.loadConsentForm(Services.contextService.application, this, this)
    }

    /**
     * Internet and timeout errors give 11, an invalid operation saying "Activity is destroyed."
     * gives 12, and everything else gives 10. An internal error starting "Invalid response from
     * server" or an invalid operation starting "Publisher misconfiguration: " calls
     * fallbackToSimple and skips fail. For example, TIME_OUT ends in fail(11).
     */
    fun handleFormError(e: FormError) {
        Services.debug("${e.message} | Code ${e.errorCode}", Log.ERROR)
        val error = when (e.errorCode) {
            FormError.ErrorCode.INTERNAL_ERROR -> {
                if (e.message.startsWith("Invalid response from server")) {
                    fallbackToSimple()
                    return
                } else 10
            }
            FormError.ErrorCode.INTERNET_ERROR -> 11
            FormError.ErrorCode.INVALID_OPERATION -> {
                if (e.message == "Activity is destroyed.") {
                    12
                } else if (e.message.startsWith("Publisher misconfiguration: ")) {
                    fallbackToSimple()
                    return
                } else 10
            }
            FormError.ErrorCode.TIME_OUT -> 11
            else -> 10
        }
        fail(error)
    }
}
