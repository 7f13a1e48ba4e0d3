/*
 * Shows an exchange video ad and checks that a countdown text replaces the skip control until the
 * skip offset. It then advances the clock, taps Skip, and checks the close callback and the
 * tracked events: skip is sent and complete is not.
 */
package com.velvovik

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExchangeVideoSkipTest {

    @Test
    fun videoIsSkippedAfterItsCountdown() {
        val events = Events()
        val ad = showExchangeVideo(events)
        val screen = ad.get().window.decorView
        // Collects views under the decor view that match either by visible text or by content
        // description, as the flag chooses.
        fun shown(text: String, flags: Int) = ArrayList<View>().also { screen.findViewsWithText(it, text, flags) }
        // Until the skip offset of 5 seconds a countdown stands in for the skip control.
        assertTrue(shown("Skip", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).isEmpty())
        assertEquals(1, shown("You can skip\nad in 5s", View.FIND_VIEWS_WITH_TEXT).size)

        // The countdown steps every 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5250))
        assertTrue(shown("You can skip", View.FIND_VIEWS_WITH_TEXT).isEmpty())
        shown("Skip", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).single().performClick()
        assertTrue(ad.get().isFinishing)
        // The finishing activity is driven to destroyed before the closed callback is awaited.
        ad.pause().stop().destroy()
        assertTrue(TestHost.waitFor { "closed" in events.list })
        assertEquals(listOf("shown", "closed"), events.list)
        assertTrue(TestHost.waitFor { "skip" in trackedEvents() })
        assertTrue("complete" !in trackedEvents())
    }
}
