/*
 * A rewarded load request, answered like interstitials with a MediationScreenAd.
 */
package com.velvovik.mediation.core

interface MediationRewardedAdRequest : MediationScreenAdRequest
