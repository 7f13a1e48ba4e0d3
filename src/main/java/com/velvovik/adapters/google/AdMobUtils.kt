/*
 * Connects Google Mobile Ads to the mediation layer. It turns a LoadAdError into an AdError,
 * builds an AdRequest from a mediation unit request, and reports impressions together with their
 * revenue. notifyImpression takes one of three paths: revenue read from a wrapper through
 * reportRevenueImpression, an immediate impression when precision is PRECISE, or a delayed
 * impression posted on the main thread. The delayed path holds the ad only through a weak
 * reference, so an ad collected before the delay ends gets no impression.
 */
package com.velvovik.adapters.google

import android.os.Bundle
import android.util.Log
import com.velvovik.adapters.google.core.AdMobCore
import com.velvovik.adapters.google.core.CoreRequestHolder
import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdRevenuePrecision
import com.velvovik.sdk.AdSourceId
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdErrorCode
import com.cleversolutions.ads.android.CAS
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import java.lang.ref.WeakReference

fun LoadAdError.toAdError(): AdError {
    val cause = cause
    // A cause from the "com.velvovik" domain is mapped by its own code first. For example, a cause
    // code equal to ERROR_CODE_NO_FILL gives NO_FILL whatever the outer code is.
    if (cause != null && cause.domain == "com.velvovik") {
        return when (cause.code) {
            AdRequest.ERROR_CODE_NO_FILL -> AdError.NO_FILL
            9 -> AdError.NO_CONNECTION
            else -> AdError(cause.code, cause.message)
        }
    }
    return when (code) {
        AdRequest.ERROR_CODE_INVALID_REQUEST -> {
            // An invalid request naming the missing "js" parameter is an internal error, every
            // other invalid request a configuration error.
            val internalCode = if (message!!.endsWith("Missing required \"js\" parameter.")) {
                AdErrorCode.INTERNAL_ERROR
            } else {
                AdErrorCode.CONFIGURATION_ERROR
            }
            AdError(internalCode, message)
        }
        AdRequest.ERROR_CODE_NO_FILL,
        AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> AdError.NO_FILL
        AdRequest.ERROR_CODE_NETWORK_ERROR -> AdError.NO_CONNECTION
        // These three codes become configuration errors that keep the original message, and any
        // code not listed becomes an internal error.
        AdRequest.ERROR_CODE_APP_ID_MISSING,
        AdRequest.ERROR_CODE_INVALID_AD_STRING,
        AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH -> AdError(AdErrorCode.CONFIGURATION_ERROR, message)
        else -> AdError(AdErrorCode.INTERNAL_ERROR, message)
    }
}

fun MediationAdUnitRequest.buildAdRequest(holder: CoreRequestHolder?): AdRequest {
    val builder = AdRequest.Builder()
    // Extras collect the adapter parameters and are attached only if at least one was put in.
    val extras = Bundle(6)
    val adString = bidResponse
    // Set query info and ad string when there is no core holder or a bid exists.
    if (holder == null || adString != null) {
        getStrParameter("query_info_type")?.let {
            extras.putString("query_info_type", it)
        }
        // Adaptive and inline banner sizes send their width and height as separate extras, and
        // fixed sizes add none.
        if (format.isAdView && this is MediationBannerAdRequest) {
            when {
                adSize.isAdaptive -> {
                    extras.putInt("adaptive_banner_w", adSize.width)
                    extras.putInt("adaptive_banner_h", adSize.height)
                }
                adSize.isInline -> {
                    extras.putInt("inlined_adaptive_banner_w", adSize.width)
                    extras.putInt("inlined_adaptive_banner_h", adSize.height)
                }
                else -> {}
            }
        }

        // An empty bid response is skipped, so the builder gets no ad string.
        if (adString != null && adString.isNotEmpty()) {
            builder.setAdString(adString)
        }
    }

    getStrParameter("gad_request_agent")?.let {
        builder.setRequestAgent(it)
    }

    getStrParameter("placement_req_id")?.let {
        extras.putString("placement_req_id", it)
    }

    // Comparing with false means only a denied consent adds npa=1, and any other answer leaves it
    // out.
    if (privacy.hasConsent(AdSourceId.GOOGLE_ADS) == false) {
        extras.putString("npa", "1")
    }

    // True gives rdp=1 and false gives rdp=0, while a null flag adds no rdp key.
    privacy.isOptOutSaleUS?.let {
        extras.putInt("rdp", if (it) 1 else 0)
    }

    CAS.targetingOptions.keywords?.forEach { keyword ->
        builder.addKeyword(keyword)
    }

    CAS.targetingOptions.contentUrl?.let {
        // A content URL is set only when it is 1 to 511 characters long, so a 600-character URL is
        // dropped.
        if (it.isNotEmpty() && it.length < 512) {
            builder.setContentUrl(it)
        }
    }

    if (extras.size() > 0) {
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }

    // Units labelled "Core" that have a holder pass the finished builder through AdMobCore to the
    // holder. All other units get a fixed 15-second HTTP timeout instead.
    if (unitLabel.startsWith("Core") && holder != null) {
        holder.applyRequest(AdMobCore.createRequest(this, builder))
    } else {
        builder.setHttpTimeoutMillis(15000)
    }

    return builder.build()
}

fun MediationAd.notifyImpression(wrapper: AdWrapper?) {
    if (wrapper != null) {
        reportRevenueImpression(null, wrapper)
        return
    }
    // With a precise revenue the impression is reported now; otherwise after the delay.
    if (revenuePrecision == AdRevenuePrecision.PRECISE) {
        listener?.onAdImpression(this)
        return
    }
    // With no listener nothing is posted, because no one would receive the delayed impression.
    listener ?: return
    val weakAd = WeakReference(this)
    CASHandler.main(AdMobCore.impressionDelayMillis()) {
        notifyImpressionDelayed(weakAd)
    }
}

fun MediationAd.reportRevenueImpression(
    value: AdValue?,
    wrapper: AdWrapper?
) {
    if (wrapper != null) {
        val calc = wrapper.wrappedAd()
        // Values from the wrapped ad replace the ad's own revenue fields before the impression is
        // reported.
        revenuePrecision = calc.revenuePrecision
        costPerMille = calc.costPerMille
        creativeId = calc.creativeId
    } else if (value != null) {
        val precisionCode = when (value.precisionType) {
            AdValue.PrecisionType.ESTIMATED -> AdRevenuePrecision.ESTIMATED
            AdValue.PrecisionType.PRECISE -> AdRevenuePrecision.PRECISE
            else -> AdRevenuePrecision.UNKNOWN
        }
        // Revenue is updated only for USD with a known precision. For example, 2,500,000 micros
        // gives a costPerMille of 2500.0.
        if (value.currencyCode == "USD" && precisionCode != AdRevenuePrecision.UNKNOWN) {
            revenuePrecision = precisionCode
            costPerMille = value.valueMicros / 1000.0
            if (MediationAdFactory.isDevLogsEnabled()) {
                listener?.debug("(D) Refresh revenue " + value.valueMicros, Log.VERBOSE)
            }
        } else {
            listener?.debug("Invalid Ad value ${value.currencyCode} precision code $precisionCode", Log.WARN)
        }
    } else {
        listener?.debug("Invalid internal logic: Ad value cannot be null", Log.WARN)
    }

    // The impression is reported on every path, even when the ad value was rejected or missing.
    listener?.onAdImpression(this)
}

private fun notifyImpressionDelayed(weakAd: WeakReference<MediationAd>) {
    // If the ad was collected or its listener removed during the delay, the call ends without
    // reporting.
    val ad = weakAd.get() ?: return
    val listener = ad.listener ?: return
    if (MediationAdFactory.isDevLogsEnabled()) {
        listener.debug("(D) Auto impression after delay", Log.VERBOSE)
    }
    listener.onAdImpression(ad)
}
