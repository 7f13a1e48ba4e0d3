/*
 * Shows a consent flow before any manager exists, shows it again while its dialog is up, and
 * checks the dismiss statuses in order.
 */
package com.velvovik

import android.app.AlertDialog
import com.cleversolutions.ads.ConsentFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ConsentShownTwiceTest {

    @Test
    fun flowShownBeforeInitRefusesASecondFlow() {
        // The app shows its flow before it builds a manager, and again while the first is on screen.
        val statuses = ArrayList<Int>()
        val flow = ConsentFlow().apply {
            uiContext = TestHost.visibleActivity()
            forceTesting = true
            setDismissListener { statuses.add(it) }
        }
        flow.show(true)
        // The first dialog must be showing before the second call.
        assertTrue(TestHost.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        flow.show(true)
        // The second show reports 13 at once while the first dialog stays open; confirming that
        // dialog then reports 3.
        assertTrue(TestHost.waitFor { statuses.isNotEmpty() })
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(TestHost.waitFor { statuses.size == 2 })
        assertEquals(listOf(13, 3), statuses)
    }
}
