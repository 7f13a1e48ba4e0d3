/*
 * Shows two rewarded ads from the "demo" config. The first is closed with the Ogury screen's Close
 * button and gives shown, complete, closed. The second ad's screen is finished right after
 * creation, so it ends with no complete callback.
 */
package com.velvovik

import android.app.Activity
import com.ogury.ad.interstitial.ui.InterstitialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardedTest {

    @Test
    fun rewardedAdRewardsTheUser() {
        val manager = TestHost.initManager("demo")
        val events = Events()
        manager.loadRewardedAd()
        assertTrue(TestHost.waitFor { manager.isRewardedAdReady })
        manager.showRewardedAd(Robolectric.buildActivity(Activity::class.java).setup().get(), events)
        // Not asserted: the wait only lets onShown arrive before the screen is closed.
        TestHost.waitFor { events.shown != null }
        closeOguryAd()
        assertTrue(TestHost.waitFor { "closed" in events.list })
        assertEquals(listOf("shown", "complete", "closed"), events.list)
        // The next ad, closed before it is seen, earns nothing.
        val next = Events()
        manager.loadRewardedAd()
        assertTrue(TestHost.waitFor { manager.isRewardedAdReady })
        manager.showRewardedAd(Robolectric.buildActivity(Activity::class.java).setup().get(), next)
        TestHost.waitFor { next.shown != null }
        // The test takes the SDK's started intent and builds its activity by hand, so the Close
        // button is never tapped.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        Robolectric.buildActivity(InterstitialActivity::class.java, intent).create().get().finish()
        assertTrue(TestHost.waitFor { "closed" in next.list })
        assertEquals(listOf("shown", "closed"), next.list)
    }
}
