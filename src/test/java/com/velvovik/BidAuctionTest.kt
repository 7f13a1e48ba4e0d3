/*
 * Checks the bid auction around an app-open ad. load() initializes the manager for a CAS id, loads
 * an ad and asserts that the waterfall's ad loads. Each test then inspects either the notices the
 * test server received or the bidding unit's state. The loader is kept in a field between steps.
 */
package com.velvovik

import com.velvovik.AppOpenTest.LoadEvents
import com.velvovik.internal.content.screen.AppOpenAdLoader
import com.velvovik.internal.main.MainSettings
import com.velvovik.sdk.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BidAuctionTest {

    // Held as an app holds it: the SDK keeps an ad instance only weakly.
    private lateinit var loader: AppOpenAdLoader

    private fun load(casId: String) {
        TestHost.initManager(casId)
        val loadEvents = LoadEvents()
        loader = AppOpenAdLoader(RuntimeEnvironment.getApplication(), casId)
        loader.load(loadEvents)
        assertTrue(TestHost.waitFor { loadEvents.list.isNotEmpty() })
        // The waterfall's ad is loaded either way.
        assertEquals(listOf("loaded"), loadEvents.list)
    }

    @Test
    fun lostBidSendsItsLossNoticeWithTheReason() {
        load("bid-loss")
        // The bid of 0.50 lost to the waterfall's 1.00: reason 103.
        assertTrue(TestHost.waitFor { TestHost.server.notices.any { it.startsWith("loss") } })
        // single() also asserts that exactly one notice was sent; the winning 1.00 appears as
        // price=1.
        assertEquals("loss reason=103&price=1", TestHost.server.notices.single())
    }

    @Test
    fun noContentIsNoBid() {
        load("bid-none")
        // Reaches into the adapter's app-open controller for the first bidding unit; each !! fails
        // the test if the controller, loader or error is missing.
        val bid = MainSettings.getAdapter("bid-none").getController(AdFormat.APP_OPEN)!!.loader!!.bidding.units[0]
        assertEquals(3, bid.error!!.code)
        // A bid without content must send no notice at all.
        assertTrue(TestHost.server.notices.isEmpty())
    }
}
