package com.cleversolutions.ads

/**
 * Result of the manager initialization.
 *
 * @param error Error message, or null on success.
 * @param consentFlowStatus Status of the consent flow, as passed to ConsentFlow.OnDismissListener.
 */
class InitialConfiguration(
    val error: String?,
    val manager: MediationManager,
    val countryCode: String?,
    val isConsentRequired: Boolean,
    val consentFlowStatus: Int
)
