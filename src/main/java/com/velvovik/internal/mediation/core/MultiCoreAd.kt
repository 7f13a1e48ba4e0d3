/*
 * Wraps a group of mediation units as one screen ad. The init block copies source, unit ID, price
 * and precision from the winning job. The ad actually shown is chosen at show time from the
 * container, which is held weakly, and the ad expires once that container is gone.
 */
package com.velvovik.internal.mediation.core

import com.velvovik.internal.WeakOwner
import com.velvovik.internal.mediation.SourceContainer
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference

internal class MultiCoreAd(task: MediationCoreJob) :
    MediationAdBase(),
    MediationScreenAd {

    val ownerRef = WeakOwner(WeakReference<SourceContainer>(task.getResponseHandler()))

    var screenAd: MediationScreenAd? = null

    init {
        setSource(task.getSource())
        setUnitId(task.request.unitId)
        setCostPerMille(task.getCostPerMille())
        setRevenuePrecision(task.getRevenuePrecision())
    }

    override fun destroy() {
        super.destroy()
        screenAd?.destroy()
        screenAd = null
    }

    override fun isExpired(): Boolean = super.isExpired()
            || ownerRef.reference?.get() == null

    override fun showScreen(listener: MediationAdListener) {
        // The unit shown here can differ from the one whose price was copied in init. A null at
        // any step of this chain ends in EXPIRED below.
        val ad = ownerRef.reference?.get()?.getMainSource()?.prepareAd() as? MediationScreenAd
        screenAd = ad
        if (ad != null) {
            ad.setListener(listener)
            ad.showScreen(listener)
            return
        }
        listener.onAdFailedToShow(this, AdError.EXPIRED)
    }
}
