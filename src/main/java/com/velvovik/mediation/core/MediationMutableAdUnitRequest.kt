/*
 * Writable form of MediationAdUnitRequest: floor, bidResponse and unitId are redeclared as var so
 * setup code can fill them, then the request either loads an ad or collects bidding signals, each
 * with an init-first variant.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.sdk.AdSourceCode

interface MediationMutableAdUnitRequest : MediationAdUnitRequest {

    override var floor: Double

    override var bidResponse: String?

    override var unitId: String

    @Deprecated("Use new setSource with Code instead")
    fun setSourceId(@AdSourceCode sourceId: Int)

    fun setSource(@AdSourceCode source: Int)

    fun setAdChoicesPlacement(value: Int)

    fun setVideoMuted(value: Boolean)

    fun loadAd(callback: MediationAdLoadCallback)

    fun collectSignals(callback: MediationAdSignalCallback)

    fun initAndLoadAd(callback: MediationAdLoadCallback)

    fun initAndCollectSignals(callback: MediationAdSignalCallback)
}
