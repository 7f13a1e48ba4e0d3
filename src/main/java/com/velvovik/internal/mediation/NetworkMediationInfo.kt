/*
 * Holds the configuration of one mediation network unit: its source, label, raw settings string
 * and level, built directly or from a JSON object. initParameters parses the settings string into
 * the inherited params. migrateAdapter reads the "mediation" parameter to move an adapter to
 * another mediation source. The identifier is the label alone for source ID 0, and otherwise the
 * network name followed by the label.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.content.BaseMediationParameters
import com.velvovik.internal.StringUtils
import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat
import org.json.JSONObject

internal class NetworkMediationInfo(
    @JvmField val source: MediationSource,
    @JvmField val label: String = "",
    @JvmField val settings: String = "",
    @JvmField val level: Int = 0
) : BaseMediationParameters(), MediationInfo {

    /**
     * A missing "id" gives -1 and a missing "lvl" gives 0; "net" is passed to
     * AdapterRegistry.getOrCreateSource as text, or as null when absent.
     */
    constructor(json: JSONObject) : this(
        json.optInt("id", -1)
            .let { AdapterRegistry.getOrCreateSource(it, json.opt("net")?.toString()) },
        json.optString("label"),
        json.optString("settings"),
        json.optInt("lvl", 0)
    )

    override fun getIdentifier() = if (source.id == 0) label else "${getNet()} $label"

    override fun getLabel() = label

    override fun getLvl() = level

    /**
     * Falls back to the source name when the source has no network name.
     */
    override fun getNet() = source.networkName ?: source.name

    override fun getSettings() = settings

    override val unitLabel: String get() = label

    override fun toString() = getIdentifier()

    override fun initParameters() {
        val logger = Services
        val prefix = "Invalid json " + getIdentifier() + ": " + settings
        try {
            // On a parse failure the error is logged with the identifier and raw settings, and
            // params is left unchanged.
            params = CASUtils.parseJsonObject(settings)
        } catch (assertion: AssertionError) {
            throw assertion
        } catch (e: Throwable) {
            ErrorLogger.logError(
                e, StringUtils.newBuilder(prefix, ' '), logger,
                Log.ERROR
            )
        }
    }

    fun migrateAdapter(adapter: MediationAdapterBase, format: AdFormat): Boolean {
        val param = getParameter("mediation")?.toString()
        // The value is lowercased, so "GAD" and "gad" both map to ADMOB; any unknown value maps to
        // MediationSource.empty.
        val mediationID = if (param.isNullOrEmpty()) null else param.lowercase()
        if (mediationID == null) return false
        val target = when (mediationID) {
            "is" -> MediationSource.IRONSOURCE
            "admob", "gad" -> MediationSource.ADMOB
            "max" -> MediationSource.MAX
            else -> MediationSource.empty
        }
        // No migration happens when the target is already this unit's source.
        if (target == source) return false

        if (Services.isDebugMode()) {
            adapter.debug("(D) " + format.getLabel() +
                        " > Migrate to '" + mediationID + "' mediation",
                Log.VERBOSE
            )
        }

        // A failure in either step below is logged without stopping the other, and the method
        // returns true either way.
        try {
            adapter.migrateToMediation(target.id)
        } catch (assertion: AssertionError) {
            throw assertion
        } catch (e: Throwable) {
            adapter.debug(StringUtils.newBuilder(format.getLabel() +
                        " > Migrate failed", ' ').append(Log.getStackTraceString(e)).toString(),
                Log.ERROR
            )
        }

        try {
            target.getAdapter(true).connectToOwnMediation(this)
        } catch (assertion: AssertionError) {
            throw assertion
        } catch (e: Throwable) {
            adapter.debug(StringUtils.newBuilder(format.getLabel() +
                        " > Connect failed", ' ').append(Log.getStackTraceString(e)).toString(),
                Log.ERROR
            )
        }
        return true
    }
}
