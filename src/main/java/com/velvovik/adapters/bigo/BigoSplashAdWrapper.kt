/*
 * showScreen registers this wrapper as the splash ad's interaction listener before showing it, so
 * Bigo's impression, click and finish events reach the mediation listener as impression, click and
 * dismissal.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdInteractionListener

/**
 * A loaded splash ad, shown over the activity the mediation gives for it.
 */
internal class BigoSplashAdWrapper(private val ad: SplashAd) : MediationAdBase(), MediationScreenAd,
    SplashAdInteractionListener {

    override fun showScreen(listener: MediationAdListener) {
        // Without a UI context the ad is not shown and no listener is set.
        val activity = listener.requireUIContext(this) ?: return
        ad.setAdInteractionListener(this)
        ad.show(activity)
    }

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdFinished() {
        listener?.onAdDismissed(this)
    }

    override fun destroy() {
        // The mediation base is torn down first, then the Bigo ad is released.
        super.destroy()
        ad.destroy()
    }
}
