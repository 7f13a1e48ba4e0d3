package com.velvovik.internal.consent

import android.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Log
import android.widget.TextView
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug

/**
 * The fallback consent platform: a plain GDPR dialog with accept and decline buttons and a link
 * to the privacy policy. Either answer is a consent choice (status 3); the answer itself goes to
 * the user privacy state.
 */
internal class SimpleGdprPlatform : ConsentPlatform() {

    override fun prepare() {
        // Nothing to load: the dialog is built in code.
        isShowRequest = true
        // Shown right away, since there is nothing to load.
        show()
    }

    override fun show() {
        // In test mode the debug geography decides (1 is the EEA); otherwise the stored IAB flag.
        val required = if (testMode) geography == 1 else Services.privacy.isAppliesGDPR
        if (!required) {
            // Not required: the flow ends with code 4 and no dialog.
            fail(4)
            return
        }
        // A stored answer is not asked for again unless reshow is allowed or test mode is on.
        if (!allowReshow && !testMode && Services.privacy.userConsent != null) {
            fail(3)
            return
        }
        val activity = resolveActivity() ?: return

        val message = TextView(activity)
        // 20 dp in pixels, for example 52 at density 2.625.
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        message.setPadding(padding, padding, padding, 0)
        message.text = "This app and its partners use your data, such as the device identifier " +
                "and usage data, to show personalised ads. You can accept or decline this use."
        val url = privacyPolicyUrl
        if (!url.isNullOrBlank()) {
            val link = SpannableString("Privacy policy")
            link.setSpan(URLSpan(url), 0, link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            message.append("\n\n")
            message.append(link)
            // Without this movement method the link span does not react to taps.
            message.movementMethod = LinkMovementMethod.getInstance()
        }

        // Set by a button before the dialog dismisses, so the dismiss listener can tell an answer
        // from a plain dismissal.
        var answered = false
        Services.consentManager.debug("Show Simple GDPR dialog", Log.DEBUG)
        AlertDialog.Builder(activity)
            .setTitle("Your privacy")
            .setView(message)
            .setPositiveButton("Accept") { _, _ ->
                answered = true
                Services.privacy.userConsent = true
            }
            .setNegativeButton("Decline") { _, _ ->
                answered = true
                Services.privacy.userConsent = false
            }
            .setCancelable(false)
            .setOnDismissListener {
                // Dismissed without an answer only when the activity goes away.
                fail(if (answered) 3 else 12)
            }
            .show()
    }
}
