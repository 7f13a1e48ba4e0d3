package com.velvovik.internal.services

import com.velvovik.mediation.core.MediationAd

/**
 * An ad whose impression stays valid until expiresAt (epoch ms).
 */
internal class ActiveAdEntry(val ad: MediationAd, val expiresAt: Long)
