/*
 * An app open load request, answered with a loaded MediationScreenAd.
 */
package com.velvovik.mediation.core

interface MediationAppOpenAdRequest : MediationScreenAdRequest
