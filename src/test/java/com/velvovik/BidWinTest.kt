package com.velvovik

import android.app.Activity
import com.ogury.ad.interstitial.ui.InterstitialActivity
import com.velvovik.internal.bidding.BidResponseData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BidWinTest {

    @Test
    fun serverSideBidBeatsTheWaterfallAndItsAdIsShown() {
        val manager = TestHost.initManager("bid-win")
        val events = Events()
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        manager.showInterstitial(Robolectric.buildActivity(Activity::class.java).setup().get(), events)
        // The ad runs in Ogury's activity, which has to start before the show is reported.
        TestHost.startedActivity(InterstitialActivity::class.java)
        assertTrue(TestHost.waitFor { events.shown != null })
        // The stand-in server bids 0.50 for the Ogury unit of the server-side auction, above the
        // waterfall's floor of 0.30.
        assertEquals(0.5, events.shown!!.cpm, 0.001)
        // Win and bill notices arrive separately, so the test waits for both before comparing.
        assertTrue(TestHost.waitFor { TestHost.server.notices.size == 2 })
        // Only the event name and price, before the first "&", are compared.
        assertEquals(listOf("win price=0.5", "bill price=0.5"), TestHost.server.notices.map { it.substringBefore("&") })
    }

    @Test
    fun noticeMacrosNameTheAuctionAndItsImpression() {
        // The SDK's imp id is its auction id; the bid's own id is neither.
        val bid = BidResponseData(JSONObject("""{"id":"bid-1","impid":"auction-1"}"""), "", "", "USD", 0.5, "")
        // Both macros resolve to the impid "auction-1", and "bid-1" appears in neither.
        assertEquals("auction-1 auction-1", bid.replaceMacros("\${AUCTION_ID} \${AUCTION_IMP_ID}", 0.5, 0.5, ""))
    }
}
