/*
 * Checks two ways of reading consent. One goes through the shared dialog helper, which yields
 * status 3 for this config. The other writes IAB GPP keys into the app's default shared
 * preferences and feeds each change to ConsentPreferences.
 */
package com.velvovik

import android.content.Context
import com.velvovik.internal.consent.ConsentPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentSimpleTest {

    @Test
    fun simpleGdprDialogReportsConsentObtained() {
        assertEquals(listOf(3), consentStatuses("consent-simple"))
    }

    @Test
    fun gppUsSectionGivesConsentUnlessTheUserOptedOutOfSale() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        val consent = ConsentPreferences()
        // store() writes both keys with commit() and then calls onSharedPreferenceChanged itself
        // for each key, rather than registering the listener.
        fun store(gpp: String) {
            prefs.edit().putString("IABGPP_GppSID", "8").putString("IABGPP_HDR_GppString", gpp).commit()
            for (key in listOf("IABGPP_GppSID", "IABGPP_HDR_GppString")) consent.onSharedPreferenceChanged(prefs, key)
        }
        // California's section (8) with its sale opt-out field (bits 12-13) at 2: did not opt out.
        store("DBABBg~AAg")
        assertEquals(true, consent.gdprConsent)
        // At 1: opted out.
        store("DBABBg~AAQ")
        assertEquals(false, consent.gdprConsent)
    }
}
