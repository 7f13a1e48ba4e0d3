/*
 * Read-only view of user privacy state for mediation: per-source consent, GDPR consent string, US
 * privacy and GPP data, and COPPA; nullable Booleans allow a third, unset answer.
 */
package com.velvovik.mediation

interface MediationUserPrivacy {
    @Deprecated(
        "Use new getConsentStatus instead",
        ReplaceWith("getConsentStatus(AdSourceCode)")
    )
    fun hasConsent(sourceId: Int): Boolean?

    fun getConsentStatus(source: Int): Boolean?

    fun getGPPString(): String?
    fun getGPPSid(): IntArray?
    fun getUSPrivacyString(): String?

    val isAppliesGDPR: Boolean
    val consentString: String?

    val isAppliesUSPrivacy: Boolean
    val isOptOutSaleUS: Boolean?

    val isAppliesCOPPA: Boolean?
}
