package com.velvovik.mediation.core

import com.velvovik.mediation.MediationInfo

/**
 * The request to initialize a network SDK; the adapter answers with onSuccess or onFailure.
 */
interface MediationInitAdRequest : MediationAdRequest {
    /**
     * Empty when the config gives no app id.
     */
    val appID: String

    /**
     * Returns null, after failing the request with error 10, when appID is empty.
     */
    fun requireAppID(): String?

    fun onSuccess()

    /**
     * True when debug logs are on, so the adapter can turn on the network's own logs during init.
     */
    val isDebugLogsEnabled: Boolean

    /**
     * The network units of the config for this adapter.
     */
    val configurations: Iterable<MediationInfo>
}
