package com.velvovik.internal.services

import com.velvovik.internal.consent.ConsentPreferences
import com.velvovik.mediation.MediationUserPrivacy

/**
 * The user's privacy state as ad requests see it, read live from the IAB keys a consent platform
 * stored, with the answer of the simple GDPR dialog as the last fallback.
 */
internal class UserPrivacy(private val prefs: ConsentPreferences) : MediationUserPrivacy {

    /**
     * The choice made in the simple GDPR dialog; null until the user answers it.
     */
    @Volatile
    var userConsent: Boolean? = null

    @Deprecated("Use new getConsentStatus instead", ReplaceWith("getConsentStatus(sourceId)"))
    override fun hasConsent(sourceId: Int): Boolean? = getConsentStatus(sourceId)

    /**
     * TCF purpose 1 (store and access information) decides for every source; without a TCF
     * string the GPP or US privacy answer is used, then the simple dialog's answer.
     */
    override fun getConsentStatus(source: Int): Boolean? {
        val purposes = prefs.purposeConsents
        // Character 0 of the purpose string is purpose 1; any TCF string decides for every source,
        // so the source id is not used.
        if (!purposes.isNullOrEmpty()) return purposes[0] == '1'
        // Null when neither the consent platform nor the dialog gave an answer.
        return prefs.gdprConsent ?: userConsent
    }

    override fun getGPPString(): String? = prefs.gppString

    override fun getGPPSid(): IntArray? = prefs.sectionIds

    override fun getUSPrivacyString(): String? = prefs.usPrivacyString

    override val isAppliesGDPR: Boolean
        get() = prefs.gdprApplies == true

    override val consentString: String?
        get() = prefs.tcString

    override val isAppliesUSPrivacy: Boolean
        get() = prefs.usPrivacyString != null

    /**
     * The third character of the US privacy string: 'Y' is an opt-out, 'N' is none.
     */
    override val isOptOutSaleUS: Boolean?
        get() = when (prefs.usPrivacyString?.getOrNull(2)) {
            'Y' -> true
            'N' -> false
            else -> null
        }

    /**
     * No source in the SDK tells whether the app is directed at children.
     */
    override val isAppliesCOPPA: Boolean?
        get() = null

    fun isTagForUnderAge(): Boolean = isAppliesCOPPA == true

    /**
     * No privacy setting in the SDK restricts skippable video.
     */
    fun isSkipAllowed(): Boolean = true

    /**
     * A consent dialog that could not be shown (5) means consent is not required when GDPR does
     * not apply (4); other statuses are kept.
     */
    fun mapStatus(status: Int): Int {
        return if (status == 5 && !isAppliesGDPR) 4 else status
    }

    /**
     * Whether consent platforms retry a no-internet failure themselves; nothing forbids it.
     */
    fun isRetryAllowed(): Boolean = true
}
