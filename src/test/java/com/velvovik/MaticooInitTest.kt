/*
 * Checks that an invalid Maticoo app key makes the interstitial load fail with this exact error
 * text, as reported to the load listener.
 */
package com.velvovik

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaticooInitTest {

    @Test
    fun invalidAppKeyFailsInitWithItsError() {
        val manager = TestHost.initManager("maticoo-badkey")
        val events = Events()
        manager.onAdLoadEvent.add(events)
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { events.list.isNotEmpty() })
        // The listener must receive this one failure and nothing else.
        assertEquals(listOf("load failed Interstitial: Invalid configuration Maticoo: Invalid app key"
                + " Please contact support with CAS ID for assistance."), events.list)
    }
}
