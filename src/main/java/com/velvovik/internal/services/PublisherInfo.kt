package com.velvovik.internal.services

import android.content.Context
import android.telephony.TelephonyManager

/**
 * Publisher and device data for bid requests. Values nothing in the SDK can learn (publisher
 * account, advertising and app set ids, IP addresses) stay null.
 */
internal class PublisherInfo {
    var publisherId: String? = null
    var publisherName: String? = null
    var deviceId: String? = null
    var appsId: String? = null
    var fallbackUid: String? = null

    /**
     * OpenRTB device type: 4 phone, 5 tablet.
     */
    @Volatile
    var deviceType = 4
    @Volatile
    var carrier: String? = null
    var ipv4: String? = null
    var ipv6: String? = null
    @Volatile
    var userAgent: String? = null
    @Volatile
    var appVersion: String? = null

    fun load(context: Context) {
        userAgent = System.getProperty("http.agent")
        // A smallest width of 600dp or more is the usual tablet threshold, e.g. 411dp gives 4 and
        // 800dp gives 5.
        deviceType = if (context.resources.configuration.smallestScreenWidthDp >= 600) 5 else 4
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // An empty operator name is stored as null, so callers check only for null.
        carrier = telephony?.networkOperatorName?.takeIf { it.isNotEmpty() }
        appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }
}
