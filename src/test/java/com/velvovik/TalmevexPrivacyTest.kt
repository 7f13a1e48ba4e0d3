package com.velvovik

import android.os.Looper
import com.talmevex.adsdk.Talmevex
import com.velvovik.adapters.TalmevexAdapter
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationInitAdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TalmevexPrivacyTest {

    @Test
    fun coppaBlocksInit() {
        val adapter = TalmevexAdapter()
        // The adapter's own config is both the init request and where the init error is left.
        val init = adapter.config.apply { appID = "talmevex-app-1" }
        // No app setting makes COPPA apply (the SDK's privacy leaves it unknown), so the init
        // request carries a privacy where it does.
        adapter.initAds(object : MediationInitAdRequest by init {
            override val privacy = object : MediationUserPrivacy by init.privacy {
                override val isAppliesCOPPA = true
            }
        })
        // Runs the init work the adapter posted to the main looper before checking its result.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, init.initError?.code)
        assertFalse(Talmevex.isInitialized())
    }
}
