/*
 * Tests the Google adapter helpers under Robolectric: toAdError turns load errors into SDK error
 * codes, buildAdRequest carries the bid markup, query parameters and consent extras, and
 * notifyImpression reports an impression to the ad's listener once.
 */
package com.velvovik

import android.content.Context
import android.os.Looper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.velvovik.adapters.google.buildAdRequest
import com.velvovik.adapters.google.notifyImpression
import com.velvovik.adapters.google.toAdError
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.services.Services
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.sdk.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdMobUtilsTest {

    /**
     * Builds a load error in the Google SDK domain and returns only the SDK code that toAdError
     * maps it to.
     */
    private fun code(code: Int, message: String = "m", cause: AdError? = null) =
        LoadAdError(code, message, "com.google.android.gms.ads", cause).toAdError().code

    @Test
    fun loadErrorsMapToSdkCodes() {
        // The same invalid request code maps to 0 when its message names the missing js parameter,
        // but to 10 otherwise.
        assertEquals(0, code(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing required \"js\" parameter."))
        assertEquals(10, code(AdRequest.ERROR_CODE_INVALID_REQUEST))
        assertEquals(3, code(AdRequest.ERROR_CODE_NO_FILL))
        assertEquals(3, code(AdRequest.ERROR_CODE_MEDIATION_NO_FILL))
        assertEquals(9, code(AdRequest.ERROR_CODE_NETWORK_ERROR))
        assertEquals(10, code(AdRequest.ERROR_CODE_APP_ID_MISSING))
        assertEquals(10, code(AdRequest.ERROR_CODE_INVALID_AD_STRING))
        assertEquals(10, code(AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH))
        // A code with no mapping of its own gives 0.
        assertEquals(0, code(7))
        // An error raised by the SDK itself keeps its code.
        fun cause(code: Int) = AdError(code, "m", "com.velvovik", null)
        // With outer code 0, the code of a cause from the com.velvovik domain is passed through as
        // it is.
        assertEquals(3, code(0, cause = cause(3)))
        assertEquals(9, code(0, cause = cause(9)))
        assertEquals(6, code(0, cause = cause(6)))
    }

    @Test
    fun requestCarriesBidAndConsentExtras() {
        // A consent platform refused purpose 1 and stored a US opt-out of sale.
        val app = RuntimeEnvironment.getApplication()
        // The IAB keys go into the app's default shared preferences and are committed
        // synchronously before Services.initialize runs.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABTCF_PurposeConsents", "0")
            .putString("IABUSPrivacy_String", "1YY-")
            .commit()
        Services.initialize(app)

        val request = MainSettings.createRequest("demo", AdFormat.INTERSTITIAL).apply {
            bidResponse = "bid-markup"
            setParameter("query_info_type", "requester_type_2")
        }
        val adRequest = request.buildAdRequest(null)

        assertEquals("bid-markup", adRequest.adString)
        val extras = adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!
        assertEquals("requester_type_2", extras.getString("query_info_type"))
        // npa follows the refused purpose 1, and rdp follows the stored US opt-out.
        assertEquals("1", extras.getString("npa"))
        assertEquals(1, extras.getInt("rdp"))
    }

    @Test
    fun aPreciseImpressionIsReportedOnce() {
        var impressions = 0
        // The listener is a dynamic proxy that counts onAdImpression calls and returns null for
        // every other method.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediationAdListener::class.java)) { _, method, _ ->
            if (method.name == "onAdImpression") impressions++
            null
        } as MediationAdListener
        val ad = object : MediationAdBase() {}.apply { this.listener = listener; revenuePrecision = 1 }
        ad.notifyImpression(null)
        // Idling the main looper a minute ahead runs any delayed posts, so a repeated report would
        // be counted before the assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(1, impressions)
    }
}
