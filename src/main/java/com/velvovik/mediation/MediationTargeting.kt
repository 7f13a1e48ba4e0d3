package com.velvovik.mediation

/**
 * Device and app data that ad requests carry for targeting.
 */
interface MediationTargeting {
    val deviceUserAgent: String?

    /**
     * 1 when ad tracking by the advertising id is allowed; any other value means it is not.
     */
    val advertIdTracking: Int

    val advertId: String?

    val appName: String
}
