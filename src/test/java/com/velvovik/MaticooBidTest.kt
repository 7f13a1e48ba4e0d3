/*
 * Shows an interstitial for the maticoo-bid config, closes it with closeMaticooAd, and reads the
 * text of the ad's first view to check that it names a request id.
 */
package com.velvovik

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaticooBidTest {

    @Test
    fun bidOfMaticooBidSourceCarriesItsRequestIdIntoTheLoad() {
        val manager = TestHost.initManager("maticoo-bid")
        val events = Events()
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.showInterstitial(app, events)
        TestHost.waitFor { events.shown != null }
        val ad = closeMaticooAd()
        // The stand-in shows the ad a bid won with the request id the ad server gave the bid.
        val root = ad.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val text = (root.getChildAt(0) as TextView).text.toString()
        // Expects "Ad mtc-" followed by 36 hex digits and hyphens, a UUID string's length; the
        // text doubles as the failure message.
        assertTrue(text, text.matches(Regex("Ad mtc-[0-9a-f-]{36}")))
    }
}
