/*
 * Loads a Talmevex native ad by building and loading a unit request directly, then renders it into
 * an app-style layout inside a visible activity. The test checks that rendering puts a
 * NativeAdView into the container and an AdMediaView into the media slot. It also checks that
 * tapping the call-to-action reports an impression and then a click.
 */
package com.velvovik

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.cleversolutions.ads.AdError
import com.talmevex.adsdk.api.adview.AdMediaView
import com.talmevex.adsdk.api.adview.NativeAdView
import com.velvovik.internal.main.MainSettings
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdSourceCode
import com.velvovik.sdk.nativead.NativeAdAssetViews
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TalmevexNativeTest {

    /**
     * Set by the callback's onAdLoadSuccess and polled by the wait.
     */
    private var loaded: MediationAd? = null

    // The request holds its callback weakly, so the test holds it.
    private val callback = object : MediationAdLoadCallback {
        override val logTag = "Native test"
        override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {}
        override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) { loaded = ad }
        // Fails the test at once with the error's message instead of waiting out the 20-second
        // timeout.
        override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) { fail(error.message) }
    }

    @Test
    fun nativeAdBindsIntoNativeAdViewAndReportsClick() {
        TestHost.initManager("talmevex")
        // The tree has no app-facing native loader: the request is loaded as the core loads a unit.
        val request = MainSettings.createRequest("talmevex", AdFormat.NATIVE)
        // Pins the request to the Talmevex source and its native unit id before loading.
        request.setSource(AdSourceCode.TALMEVEX)
        request.unitId = "talmevex-native-1"
        request.initAndLoadAd(callback)
        assertTrue(TestHost.waitFor { loaded != null })
        val ad = loaded as MediationNativeAdContent
        assertEquals("Talmevex ad", ad.headline)

        // The app's native layout in its container, with a call-to-action button and a media slot.
        val activity = TestHost.visibleActivity()
        val container = FrameLayout(activity)
        val view = FrameLayout(activity)
        val cta = Button(activity)
        val media = FrameLayout(activity)
        view.addView(cta)
        view.addView(media)
        container.addView(view)
        activity.setContentView(container)
        // Only the button is listed as clickable, and the media slot is where the media view must
        // land.
        val assets = object : NativeAdAssetViews {
            override val clickableViews = mutableListOf<View>(cta)
            override val mediaView: View = media
        }
        val events = ArrayList<String>()
        // A dynamic proxy records the name of every listener method the ad calls, in order,
        // without overriding each method.
        val listener = Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(MediationAdListener::class.java)) { _, method, _ -> events.add(method.name); null
        } as MediationAdListener
        ad.listener = listener
        ad.onRenderedInView(view, container, assets, listener)

        // The app view was the container's only child, and rendering leaves a NativeAdView as its
        // first child.
        assertTrue(container.getChildAt(0) is NativeAdView)
        assertTrue(media.getChildAt(0) is AdMediaView)
        cta.performClick()
        // The impression is reported before the click, and no other listener method is called.
        assertEquals(listOf("onAdImpression", "onAdClicked"), events)
    }
}
