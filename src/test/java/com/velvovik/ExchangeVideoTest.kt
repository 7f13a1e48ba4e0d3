package com.velvovik

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExchangeVideoTest {

    @Test
    fun vastVideoPlaysToCompleteAndCallsItsTrackers() {
        val events = Events()
        val ad = showExchangeVideo(events)
        // The 10-second video plays to its end; then the Close control is offered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        closeExchangeAd(ad)
        assertTrue(TestHost.waitFor { "closed" in events.list })
        assertEquals(listOf("shown", "closed"), events.list)

        val expected = setOf("wrapper-impression", "impression", "start", "firstQuartile", "midpoint",
            "thirdQuartile", "complete")
        // Exactly these events and no others, including the wrapper's impression as well as the
        // inline one.
        assertTrue(TestHost.waitFor { trackedEvents().keys == expected })
        // The macros of the tracking URLs were replaced: a time and an 8-digit cache buster.
        assertTrue(trackedEvents()["complete"]!!.matches(Regex("t=\\d{4}-\\d\\d-\\d\\dT[^&]+Z&cb=\\d{8}")))
        // No macro bracket remains, either raw or URL-encoded.
        assertTrue(trackedEvents().values.none { "[" in it || "%5B" in it })
    }
}
