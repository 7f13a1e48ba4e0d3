package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.sdk.AdSourceCode

/**
 * Registry entry of one ad network, kept in [sources] at its [code]: its names, its adapter,
 * created by reflection on first use, and its settings from the mediation config.
 */
internal class MediationSource(
    /**
     * Index in [sources]. Each custom copy of [CUSTOM] gets its own.
     */
    val code: Int,
    val name: String,
    /**
     * Class name of the adapter; null for a network without one.
     */
    val adapterClass: String?,
    /**
     * A class of the network SDK; when given, the adapter is created only if it is linked.
     */
    private val nativeClassName: String?,
    /**
     * The AdSourceCode of the network; custom copies share the id of [CUSTOM].
     */
    val id: Int
) {

    /**
     * Network name shown instead of [name]; null when there is none.
     */
    var networkName: String? = null

    /**
     * Short name a config may use instead of [name]; null when there is none.
     */
    var casId: String? = null

    /**
     * Set once, under lock; volatile lets later calls skip the lock.
     */
    @Volatile
    var adapter: MediationAdapterBase? = null

    /**
     * The network settings. Until the adapter exists it is a holder of its own, or the one of
     * [CUSTOM] for custom copies; from then on it is the adapter's config, which
     * AdapterRegistry.configure fills with the network's entry of the mediation config.
     */
    @Volatile
    var content: NetworkAdapterContent = NetworkAdapterContent(code)

    /**
     * The network adapter, created on the first call. A network whose adapter cannot be created
     * gets InvalidMediationAdapter, and keeps it; [logError] logs why.
     */
    fun getAdapter(logError: Boolean): MediationAdapterBase {
        // Fast path without the lock once the adapter is set.
        adapter?.let { return it }
        synchronized(lock) {
            // Checked again under the lock, so two threads never create two adapters.
            adapter?.let { return it }
            val created = createAdapter(logError)
            // An invalid adapter keeps the current content holder.
            if (created !== InvalidMediationAdapter) content = created.config
            // Written after content, so a thread that sees the adapter on the fast path also sees
            // its content.
            adapter = created
            return created
        }
    }

    /**
     * True when the adapter can be created: it and its network SDK are linked.
     */
    fun isSupported(): Boolean = getAdapter(false) !== InvalidMediationAdapter

    private fun createAdapter(logError: Boolean): MediationAdapterBase {
        // With no class name there is no adapter, and nothing is logged.
        val className = adapterClass ?: return InvalidMediationAdapter
        return try {
            // Only loads the SDK class. If it is not linked, this throws and the entry gets the
            // invalid adapter.
            if (nativeClassName != null) Class.forName(nativeClassName)
            // Needs a no-argument constructor; a class that is not a MediationAdapterBase fails
            // the cast and is treated as invalid.
            val created = Class.forName(className).getDeclaredConstructor().newInstance()
                    as MediationAdapterBase
            // Ties the adapter's config to this entry's code.
            created.config.adapterId = code
            created
        } catch (e: Throwable) {
            if (logError) {
                ErrorLogger.logError(e, StringBuilder("$name adapter not available "), Services,
                    Log.WARN)
            }
            InvalidMediationAdapter
        }
    }

    companion object {
        /**
         * Shared by the adapter creation of every source.
         */
        val lock = Any()

        /**
         * Indexed by code; codes with no entry hold null.
         */
        val sources = ArrayList<MediationSource?>()

        /**
         * Stands for every id without a network: id 0, retired ids and ids not registered.
         */
        val empty = MediationSource(0, "Unknown", null, null, AdSourceCode.UNKNOWN)

        /**
         * The publisher's own placements. A config entry whose net is this name registers a
         * copy of it at the entry's code.
         */
        val CUSTOM = AdapterRegistry.registerSource(
            AdSourceCode.CUSTOM, AdSourceCode.CUSTOM, "CAS", null, null
        )

        /**
         * AdMob, AppLovin and IronSource are registered with no adapter class, so isSupported is
         * false for them.
         */
        val ADMOB = AdapterRegistry.registerSource(
            AdSourceCode.GOOGLE_ADS, AdSourceCode.GOOGLE_ADS, "AdMob", null, null
        )

        val MAX = AdapterRegistry.registerSource(
            AdSourceCode.APPLOVIN, AdSourceCode.APPLOVIN, "AppLovin", null, null
        )

        val IRONSOURCE = AdapterRegistry.registerSource(
            AdSourceCode.IRON_SOURCE, AdSourceCode.IRON_SOURCE, "IronSource", null, null
        )

        /**
         * Runs after the properties above, in text order, so CUSTOM and the three entries above
         * are already registered.
         */
        init {
            // The networks whose adapters ship with the SDK
            AdapterRegistry.registerSource(
                AdSourceCode.BIGO, AdSourceCode.BIGO, "Bigo",
                "com.velvovik.adapters.BigoAdapter", null
            )
            AdapterRegistry.registerSource(
                AdSourceCode.OGURY, AdSourceCode.OGURY, "Ogury",
                "com.velvovik.adapters.OguryAdapter", null
            )
            AdapterRegistry.registerSource(
                AdSourceCode.MATICOO, AdSourceCode.MATICOO, "Maticoo",
                "com.velvovik.adapters.MaticooAdapter", null
            )
            AdapterRegistry.registerSource(
                AdSourceCode.TALMEVEX, AdSourceCode.TALMEVEX, "Talmevex",
                "com.velvovik.adapters.TalmevexAdapter", null
            )
            AdapterRegistry.registerSource(
                AdSourceCode.CAS_EXCHANGE, AdSourceCode.CAS_EXCHANGE, "CASExchange",
                "com.velvovik.adapters.ExchangeAdapter", null
            )
        }

        /**
         * Lookup by code through AdapterRegistry.
         */
        operator fun get(code: Int): MediationSource = AdapterRegistry.getAdSource(code)

        /**
         * The AdSourceCode of a legacy AdSourceId.
         */
        fun networkOf(legacyId: Int): Int = AdapterRegistry.convertLegacyId(legacyId)
    }
}
