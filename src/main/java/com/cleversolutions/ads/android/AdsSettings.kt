package com.cleversolutions.ads.android

import com.velvovik.internal.mediation.AdapterRegistry

/**
 * Global ad settings, see CAS.settings.
 */
class AdsSettings {

    /**
     * Mutes the sound of video ads; a change is passed on to the initialized network adapters.
     */
    var mutedAdSounds: Boolean = false
        set(value) {
            // The field is set before the value is passed on, so a read right after sees the new
            // value while the adapters update asynchronously.
            field = value
            AdapterRegistry.setMuteSoundsAsync(value)
        }

    /**
     * 5 is the manual mode: ads are loaded only when the app asks for them. Any other value lets
     * the SDK load interstitial, rewarded and banner ads automatically.
     */
    var loadingMode: Int = 0

    /**
     * Minimum interval in seconds between interstitial ad shows; 0 for none.
     */
    var interstitialInterval: Int = 0

    /**
     * When a rewarded ad fails to load, an interstitial ad is loaded in its place.
     */
    var allowInterstitialAdsWhenVideoCostAreLower: Boolean = true

    /**
     * Hashed ids of the test devices for the consent dialog.
     */
    var testDeviceIDs: Collection<String> = emptySet()
}
