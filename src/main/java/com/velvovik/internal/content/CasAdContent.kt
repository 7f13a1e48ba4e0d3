/*
 * Wraps a loaded mediation ad for one format request and exposes its revenue, source and
 * identifiers to listeners. Construction looks up the main adapter for the request's CAS Id,
 * copies the ad's identifiers, derives revenue and source, registers the ad with an expiry in
 * Services.activeAds and posts a load task. Later, onShown, updateBidInfo and onClick each act
 * once per instance through bits in stateFlags. Where needed they re-derive revenue and source
 * from the ad and post tasks or notices through CASHandler.
 */
package com.velvovik.internal.content

import android.util.Log
import com.velvovik.internal.content.nativead.AdFormatRequest
import com.velvovik.internal.main.AdapterUnits
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.services.AdNotice
import com.velvovik.internal.services.ActiveAdEntry
import com.velvovik.internal.services.Services
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import kotlin.math.round
import org.json.JSONArray

internal class CasAdContent(ad: MediationAd, request: AdFormatRequest, mode: Int) : AdStatusHandler,
    AdContentInfo, AdUnitInfo {

    val mainAdManager: AdapterUnits
    override val format: AdFormat

    /**
     * CAS Id of the main ad adapter.
     */
    val casId: String

    /**
     * Ad placement if set.
     */
    override val placement: String?

    /**
     * Source Mediation if available.
     */
    override var source: MediationSource

    /**
     * Mediation name of the unit, or "cas" by default.
     */
    var tag: String? = null

    /**
     * Revenue precision provided by Ad Network.
     */
    override var revenuePrecision: Int

    /**
     * Ad Object Id
     */
    var unitId: String?
    override var creativeId: String?

    /**
     * Cost per mille adjusted by the revenue factor and rounded to 3 decimals.
     */
    var rawCpm = .0
        private set

    var originalCpm = .0
        private set

    // Flags: 1 - shown, 2 - revenue updated, 8 - clicked
    var stateFlags = 0

    var sourcePrefix: String? = null

    override var unitLabel: String? = null

    /**
     * Throws IllegalArgumentException when no main adapter exists for the CAS Id, so the adapter
     * must be created before any content.
     */
    init {
        val adapter = MainSettings.findAdapter(request.casId)
            ?: throw IllegalArgumentException(
                "Required Main ad adapter for CAS Id `${request.casId}` is not created yet"
            )
        mainAdManager = adapter.adapterUnits
        format = request.format
        casId = request.casId
        placement = request.placement
        source = MediationSource.CUSTOM
        tag = "cas"
        revenuePrecision = ad.revenuePrecision
        unitId = ad.unitId
        creativeId = ad.creativeId

        updateRevenue(ad)
        updateSource(ad)

        // Expiry defaults to 10800 seconds, which gives a deadline 10,800,000 ms after now.
        val expirationInSec = ad.extras?.getIntParameter("cas_exp_imp", 10800) ?: 10800
        val entry = ActiveAdEntry(ad, System.currentTimeMillis() + expirationInSec * 1_000)
        synchronized(Services.activeAds.lock) {
            Services.activeAds.entries.add(entry)
        }

        // When createTask returns null, no load task is posted; otherwise latency and an optional
        // load mode are written before posting.
        mainAdManager.createTask(2)?.apply {
            setContent(this@CasAdContent, null)
            val latency = request.elapsedTime
            writer.name("latency")
            writer.value(latency)
            // Modes 0 to 3 map to a one-letter code; other values leave out load_mode.
            val loadMode = when (mode) {
                0 -> "M"
                1 -> "A"
                2 -> "R"
                3 -> "I"
                else -> null
            }
            if (loadMode != null) {
                writer.name("load_mode")
                writer.value(loadMode)
            }
            CASHandler.work(this)
        }
    }

    override val adType: AdType
        get() = when (format.value) {
            0, 5, 6 -> AdType.Banner
            1 -> AdType.Interstitial
            2 -> AdType.Rewarded
            3 -> AdType.AppOpen
            4 -> AdType.Native
            else -> AdType.None
        }

    override val cpm: Double
        get() = rawCpm

    override val sourceUnitId: String?
        get() = unitId

    override val sourceId: Int
        get() = source.id

    override val sourceName: String
        get() = source.name

    /**
     * Any source with the CUSTOM id reports the code of MediationSource.CUSTOM itself, not its own
     * code.
     */
    override val sourceCode: Int
        get() {
            source.run {
                return if (id == MediationSource.CUSTOM.id) MediationSource.CUSTOM.code
                else code
            }
        }

    override val sourceLabel: String
        get() {
            val prefix = sourcePrefix
            return if (prefix != null) source.name + prefix else source.name
        }

    override val logTag: String
        get() = format.label

    /**
     * Gives the value of one impression: a rawCpm of 2.5 gives 0.0025.
     */
    override val revenue: Double
        get() = rawCpm / 1000

    override val revenueTotal: Double
        get() = Services.totalRevenueMicros / 1_000_000.0

    override val creativeIdentifier: String?
        get() = creativeId

    override val identifier: String?
        get() = unitId

    /**
     * Precision 0 maps to 2, 1 maps to 1, and every other value maps to 0.
     */
    override val priceAccuracy: Int
        get() = when (revenuePrecision) {
            0 -> 2
            1 -> 1
            else -> 0
        }

    /**
     * Any failure while reading the adapter version yields an empty string.
     */
    override val versionInfo: String
        get() = try {
            source.getAdapter(true).sdkVersion
        } catch (e: Throwable) {
            ""
        }

    override val impressionDepth: Int
        get() = Services.impressionDepth

    override val reportedCpm: Double
        get() = originalCpm

    override val lifetimeRevenue: Double
        get() = revenueTotal

    override val network: String
        get() = source.networkName ?: source.name

    override val cpmTag: String?
        get() = tag

    /**
     * Returns true only when all bits of flag were already set; otherwise it sets them and returns
     * false, so callers act on the first call only.
     */
    fun checkAndSetFlag(flag: Int): Boolean {
        if (stateFlags and flag == flag) return true
        stateFlags = stateFlags or flag
        return false
    }

    fun updateBidInfo(ad: MediationAd, debugUnit: MediationAdListener): Boolean {
        // Runs once per instance; later calls return false without touching revenue.
        if (checkAndSetFlag(2)) return false

        ad.extras?.run {
            val notice = getParameter("cas_bid_bill")
            if (notice != null) {
                // The notice is removed from the extras before posting so it runs at most once; it
                // must be a Runnable or the cast throws.
                setParameter("cas_bid_bill", null)
                if (debugUnit.isDebugLogEnabled(Log.VERBOSE))
                    debugUnit.debug("${ad.sourceName}: Post billing notice",
                        Log.VERBOSE
                    )
                CASHandler.postIO(notice as Runnable)
            }
            if (getParameter("cas_bid_unknown") == 1) {
                mainAdManager.updateUnknownCPM(
                    ad.costPerMille.toFloat(),
                    ad.source, format
                )
            }
        }

        var newWarning = 0
        val previousCpm = originalCpm
        val ignoreArray =
            (mainAdManager.settings.getParameter("ignore_fresh_irld_sc") as? JSONArray)

        // When the settings hold a non-empty array, a bid is ignored if any entry equals the
        // source code, with non-integer entries read as -2; otherwise only CUSTOM sources whose
        // code is not 0x3D are ignored.
        val ignoreFreshBid =
            if (ignoreArray != null && ignoreArray.length() > 0) {
                (0 until ignoreArray.length()).any { index -> source.code == ignoreArray.optInt(index, -2) }
            } else {
                source.id == MediationSource.CUSTOM.id && source.code != 0x3D
            }
        if (ignoreFreshBid) {
            // Writes the stored price and precision back into the ad so the ad and this content
            // agree on the earlier values.
            ad.costPerMille = previousCpm
            ad.revenuePrecision = revenuePrecision
        } else {
            val newCpm = ad.costPerMille

            if (newCpm > 0) {
                // Warns when the price fell by more than 20%: a previous price of 5.0 and a new
                // one of 3.9 differ by 1.1, which is above 1.0, so warning 32 is set.
                if ((previousCpm - newCpm) > previousCpm * 0.2) {
                    if (debugUnit.isDebugLogEnabled(Log.DEBUG))
                        debugUnit.debug("${ad.sourceName}: Revenue fell more than 20%",
                            Log.DEBUG
                        )
                    newWarning = 32
                }
            } else if (ad.revenuePrecision == 0) {
                if (debugUnit.isDebugLogEnabled(Log.WARN))
                    debugUnit.debug("${ad.sourceName}: Revenue undisclosed",
                        Log.WARN
                    )
                // A non-positive price with precision 0 sets warning 64 instead.
                newWarning = 64
            }

            unitId = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            updateRevenue(ad)
            updateSource(ad)
        }

        // Revenue is tracked on both branches, using the price held before this update.
        mainAdManager.trackRevenue(this, previousCpm)

        if (newWarning != 0) {
            AdNotice(
                newWarning, casId, null, format, source.code, unitLabel
            ).run {
                CASHandler.work(this)
            }
        }
        Services.activeAds.update(ad)
        return true
    }

    fun updateRevenue(ad: MediationAd) {
        // originalCpm keeps the unadjusted price, while rawCpm applies revenueFactor only when bit
        // 0x200 of the settings flags is set and then rounds to three decimals, so 1.23456 becomes
        // 1.235; a negative price sets both to 0.
        originalCpm = ad.costPerMille
        rawCpm = if (ad.costPerMille < 0) {
            originalCpm = .0
            .0
        } else {
            var multiplier = 1.0f
            if (mainAdManager.settings.flags and 0x200 == 0x200) {
                multiplier = mainAdManager.settings.revenueFactor
            }
            round(ad.costPerMille * multiplier * 1000) / 1000
        }
    }

    fun updateSource(ad: MediationAd) {
        // Labels and tag are reset first so that values from a previous ad do not survive when the
        // extras are not a MediationUnitInfo.
        sourcePrefix = null
        unitLabel = null
        tag = "cas"
        source = MediationSource[ad.source]
        val info = ad.extras as? MediationUnitInfo
        if (info != null) {
            unitLabel = info.unitLabel
            tag = info.mediationName

            // For CUSTOM sources whose label does not start with 'x', the leading letters before
            // the first non-letter become an uppercase prefix, so "ab_unit" gives "AB"; a label
            // that starts with a non-letter, or is made only of letters, leaves the prefix null.
            if (source.id == MediationSource.CUSTOM.id) {
                if (!info.unitLabel.startsWith('x')) {
                    val label = info.unitLabel
                    for (i in label.indices) {
                        if (!label[i].isLetter()) {
                            sourcePrefix = if (i == 0) null
                            else label.substring(0, i).uppercase()
                            break
                        }
                    }
                }
            }
        }
    }

    fun onShown(ad: MediationAd, debugUnit: MediationAdListener): Boolean {
        // Acts on the first show only; revenue and source are refreshed from the shown ad unless
        // updateBidInfo has already set bit 2.
        if (checkAndSetFlag(1)) return false

        if (stateFlags and 2 != 2) {
            unitId = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            updateRevenue(ad)
            updateSource(ad)
        }

        var debugLog = "Shown creative ${ad.creativeId} "
        if (debugUnit.isDebugLogEnabled(Log.DEBUG))
            debugUnit.debug("${ad.sourceName}: $debugLog", Log.DEBUG)

        // When the source content sets irld_on_show to 1, bid info is updated at show time, which
        // does nothing if it already ran.
        if (source.content.getIntParameter("irld_on_show", 0) == 1) {
            updateBidInfo(ad, debugUnit)
        }

        return true
    }

    fun onClick(ad: MediationAd, debugUnit: MediationAdListener) {
        if (debugUnit.isDebugLogEnabled(Log.DEBUG))
            debugUnit.debug(ad.sourceName + ": Click", Log.DEBUG)

        // Every click is logged, but only the first click posts a task.
        if (checkAndSetFlag(8)) return
        mainAdManager.createTask(4)
            ?.run {
                setContent(this@CasAdContent, null)
                CASHandler.work(this)
            }
    }
}
