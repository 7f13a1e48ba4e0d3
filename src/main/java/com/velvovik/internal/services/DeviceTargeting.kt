package com.velvovik.internal.services

import com.velvovik.mediation.MediationTargeting

/**
 * Targeting data from the device and app; there is no advertising id, so tracking counts as off.
 */
internal class DeviceTargeting(private val info: PublisherInfo) : MediationTargeting {

    override val deviceUserAgent: String?
        get() = info.userAgent

    override val advertIdTracking: Int
        get() = if (info.deviceId != null) 1 else 0

    override val advertId: String?
        get() = info.deviceId

    @Volatile
    override var appName: String = ""
}
