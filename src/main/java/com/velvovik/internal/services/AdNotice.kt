package com.velvovik.internal.services

import android.util.Log
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

/**
 * A report for the ad services about one ad unit: 16 render failure, 32 revenue drop, 64 revenue
 * undisclosed, 128 show failure, 256 listener exception, or a unit error event. The SDK has no
 * transport to the ad services, so the notice is written to the debug log.
 */
internal class AdNotice(
    val code: Int,
    val casId: String,
    val error: AdError?,
    val format: AdFormat,
    val sourceCode: Int,
    val unitLabel: String?
) : Runnable {

    /**
     * Builds e.g. "Ad notice 16 [id; label; source 3; unit]: error"; the unit label and the error
     * parts are left out when absent.
     */
    override fun run() {
        val message = StringBuilder("Ad notice ").append(code)
            .append(" [").append(casId).append("; ").append(format.label)
            .append("; source ").append(sourceCode)
        if (!unitLabel.isNullOrEmpty()) message.append("; ").append(unitLabel)
        message.append(']')
        if (error != null) message.append(": ").append(error.toString())
        Services.debug(message.toString(), Log.WARN)
    }
}
