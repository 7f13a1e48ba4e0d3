/*
 * Checks that a manager built with interstitial and rewarded types loads both by itself and
 * reloads the interstitial after it is shown and closed, and that the manual loading mode loads
 * nothing.
 */
package com.velvovik

import android.app.Activity
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AutoLoadTest {

    private fun build(casId: String, events: Events): MediationManager {
        var initialized = false
        val manager = CAS.buildManager().withCasId(casId).withAdTypes(AdType.Interstitial, AdType.Rewarded)
            .withCompletionListener { initialized = true }
            .build(RuntimeEnvironment.getApplication())
        // The listener is added before waiting for initialization, so loads that finish early are
        // still recorded.
        manager.onAdLoadEvent.add(events)
        assertTrue(TestHost.waitFor { initialized })
        return manager
    }

    @Test
    fun screenAdsOfTheBuilderLoadByThemselves() {
        val events = Events()
        val manager = build("demo", events)
        assertTrue(TestHost.waitFor { "loaded Interstitial" in events.list && "loaded Rewarded" in events.list })
        manager.showInterstitial(Robolectric.buildActivity(Activity::class.java).setup().get(), events)
        assertTrue(TestHost.waitFor { events.shown != null })
        closeOguryAd()
        assertTrue(TestHost.waitFor { events.list.count { it == "loaded Interstitial" } == 2 })
        // The first two entries are the two initial loads, whose order is not fixed.
        assertEquals(listOf("shown", "closed", "loaded Interstitial"), events.list.drop(2))

        // With the manual loading mode, a manager loads nothing by itself.
        CAS.settings.loadingMode = 5
        val manual = Events()
        build("maticoo", manual)
        // An always-false condition just waits the full 3 seconds, leaving the manual manager time
        // to load if it would.
        TestHost.waitFor(3_000) { false }
        assertEquals(emptyList<String>(), manual.list)
    }
}
