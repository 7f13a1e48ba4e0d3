package com.velvovik

import android.app.AlertDialog
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.android.CAS
import com.velvovik.internal.services.Services
import com.velvovik.sdk.AdSourceCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Builds a manager whose consent flow shows on the activity, as an app builds it, and answers the
 * dialog the consent platform of the config shows; returns the statuses the app gets.
 */
fun consentStatuses(casId: String): List<Int> {
    val statuses = ArrayList<Int>()
    val activity = TestHost.visibleActivity()
    CAS.buildManager().withCasId(casId).withTestAdMode(true)
        .withConsentFlow(ConsentFlow().apply {
            uiContext = activity
            setDismissListener { statuses.add(it) }
        })
        .build(activity)
    // The dialog appears asynchronously, so the test waits until it is showing before pressing a
    // button.
    assertTrue(TestHost.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
    // Only the positive button is pressed, so callers expect the status of accepted consent.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    assertTrue(TestHost.waitFor { statuses.isNotEmpty() })
    return statuses
}

@RunWith(RobolectricTestRunner::class)
class ConsentUmpTest {

    @Test
    fun googleUmpFormReportsConsentObtained() {
        // Exactly one status comes, with no retry or second flow.
        assertEquals(listOf(3), consentStatuses("consent-ump"))
        // The consent the form stored reaches the user privacy the adapters read.
        assertEquals(true, Services.privacy.getConsentStatus(AdSourceCode.OGURY))
    }
}
