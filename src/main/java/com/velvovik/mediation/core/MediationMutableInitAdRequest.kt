/*
 * Writable MediationInitAdRequest that redeclares appID as var and adds initialize and migrate
 * calls.
 */
package com.velvovik.mediation.core

import com.velvovik.sdk.AdSourceCode

interface MediationMutableInitAdRequest : MediationInitAdRequest {

    override var appID: String

    fun initialize()

    fun migrate(@AdSourceCode source: Int)
}
