/*
 * Checks that muting ad sounds after the Maticoo adapter is set up reaches that adapter's local
 * extras.
 */
package com.velvovik

import com.cleversolutions.ads.android.CAS
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.sdk.AdSourceCode
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun mutedAdSoundsReachTheInitializedAdapter() {
        val manager = TestHost.initManager("maticoo")
        manager.loadInterstitial()
        assertTrue(TestHost.waitFor { manager.isInterstitialReady })
        CAS.settings.mutedAdSounds = true
        val adapter = MediationSource[AdSourceCode.MATICOO].adapter!!
        // The map is fetched once, and the wait re-reads this same object, so the test passes only
        // if the adapter updates the map in place.
        val extras = ReflectionHelpers.getField<Map<String, Any>>(adapter, "localExtras")
        assertTrue(TestHost.waitFor { extras["is_muted"] == true })
    }
}
