/*
 * An interstitial load request; the adapter answers with a MediationScreenAd.
 */
package com.velvovik.mediation.core

interface MediationInterstitialAdRequest : MediationScreenAdRequest
