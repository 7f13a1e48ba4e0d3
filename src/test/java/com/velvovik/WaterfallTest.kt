/*
 * With the "nofill" config no unit fills, so the interstitial load ends in one "No fill" load
 * failure.
 */
package com.velvovik

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaterfallTest {

    @Test
    fun loadFailsWhenNoUnitFills() {
        val manager = TestHost.initManager("nofill")
        val events = Events()
        manager.onAdLoadEvent.add(events)
        manager.loadInterstitial()
        // Waits for any first event, so a stray success also ends the wait and then fails the
        // check below.
        assertTrue(TestHost.waitFor { events.list.isNotEmpty() })
        assertEquals(listOf("load failed Interstitial: No fill"), events.list)
    }
}
