/*
 * Checks that a consent flow whose activity has been destroyed still calls its dismiss listener,
 * with status 12. The manager is built with the automatic flow turned off.
 */
package com.velvovik

import android.app.Activity
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentNoActivityTest {

    @Test
    fun flowWithoutALiveActivityReportsNoUiContext() {
        // The app turns the automatic flow off, and shows its flow with an activity that is gone.
        var initialized = false
        CAS.buildManager().withCasId("consent-ump").withConsentFlow(ConsentFlow(false))
            .withCompletionListener { initialized = true }
            .build(RuntimeEnvironment.getApplication())
        // The flow is shown only after the completion listener has run.
        assertTrue(TestHost.waitFor { initialized })
        val statuses = ArrayList<Int>()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val flow = ConsentFlow().apply {
            uiContext = screen.get()
            setDismissListener { statuses.add(it) }
        }
        // The activity is paused, stopped and destroyed after being set as uiContext, so show()
        // finds no live activity.
        screen.pause().stop().destroy()
        flow.show(false)
        assertTrue(TestHost.waitFor { statuses.isNotEmpty() })
        // Exactly one status is expected, so the listener must not be called twice.
        assertEquals(listOf(12), statuses)
    }
}
