package com.velvovik

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedTest {

    @Test
    fun rewardedAdRewardsTheUser() {
        val manager = TestHost.initManager("demo")
        val events = Events()
        manager.loadRewardedAd()
        assertTrue(TestHost.waitFor { manager.isRewardedAdReady })
        manager.showRewardedAd(Robolectric.buildActivity(Activity::class.java).setup().get(), events)
        TestHost.waitFor { events.shown != null }
        closeOguryAd()
        assertTrue(TestHost.waitFor { "closed" in events.list })
        assertEquals(listOf("shown", "complete", "closed"), events.list)
    }
}
