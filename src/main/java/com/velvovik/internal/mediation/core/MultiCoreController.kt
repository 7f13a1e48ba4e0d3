/*
 * Coordinates several mediation units that compete for one ad request. loadAd stores the request
 * and posts this object; run then calls loadUnits under the lock. loadUnits starts unit loads up
 * to config.loadUnits at a time and hands the highest-priced cached ad to the request once a
 * cached unit accepts it. Units report back through setActiveSource, which logs analytics, adjusts
 * the request floor and posts another pass, so loading moves forward in repeated passes. The
 * request field is the shared pending state: success, failure, pause and resume all clear it.
 */
package com.velvovik.internal.mediation.core

import android.util.Log
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.content.MediationUnitInfo
import com.velvovik.internal.main.AdController
import com.velvovik.internal.main.ControllerHolder
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.mediation.MediationRequestUnit
import com.velvovik.internal.mediation.NetworkMediationInfo
import com.velvovik.internal.mediation.SourceContainer
import com.velvovik.internal.mediation.WeakEventHandler
import com.velvovik.internal.services.AdNotice
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.roundToInt

internal class MultiCoreController(
    val units: ArrayList<MediationCoreJob>,
    val config: MediationSettings
) : MediationLoader, SourceContainer, MediationCoreHandler, Runnable {

    /**
     * Last MultiCoreAd created by loadUnits. While it is unexpired, no new owner is created, and
     * getMainSource clears it once it finds a cached source.
     */
    var screenOwner: MultiCoreAd? = null

    var request: ContentRequest? = null

    /**
     * Each unit holds this controller only through a WeakReference, so the units do not keep it
     * alive.
     */
    init {
        for (unit in units) {
            unit.handlerRef.reference = WeakReference(this)
        }
    }

    var eventHandler: WeakEventHandler? = null

    /**
     * When optimizeLoad is off this is -1, so every pass scans from index 0, because only a
     * non-negative value is ever moved to the winner's index.
     */
    var startIndex = if (config.optimizeLoad) 0 else -1

    val lock = ReentrantLock(false)

    override val logTag: String get() {
        // Falls back to the first unit's request when none is pending, and to "None" when there
        // are no units.
        val request = request ?: units.firstOrNull()?.request ?: return "None"
        return request.format.label
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        // A request that is still pending receives an Aborted failure before it is replaced.
        this.request?.onFailure(AdError("Aborted"))
        this.request = request as ContentRequest
        for (unit in units) {
            // Units that setActiveSource marked with status 12 are reset to status 2 for the new
            // request.
            if (unit.status == 12)
                unit.status = 2
        }
        debug("MultiCore > Begin request", Log.VERBOSE)
        CASHandler.post(this)
    }

    override fun run() {
        lock.withLock {
            try {
                loadUnits()
            } catch (e: Throwable) {
                request?.let { request ->
                    this.request = null
                    debug("MultiCore > Load core units exception " + Log.getStackTraceString(e), Log.WARN)
                    MainSettings.getAdapter(request.casId).controllers[request.format.value]
                        ?.disableLoader(this, request.format)
                }
            }
        }
    }

    override fun getWork(): MediationAdLoaderWork? = null

    override fun pause() {
        // Destroys every unit's ad and drops the pending request without notifying it.
        units.forEach { it.destroyAd() }
        this.request = null
    }

    override fun resume() {
        // Only drops the pending request; no unit is reloaded here.
        request = null
    }

    override fun getMainSource(): MediationRequestUnit? {
        // The lock is taken only when it is free; the search runs either way.
        val locked = lock.tryLock()
        try {
            var winSource: MediationRequestUnit? = null
            for (unit in units) {
                // Because of the `<=`, a later unit replaces an earlier one at equal price. For
                // example, cached units at 1.0, 2.0 and 2.0 return the third.
                if (unit.isAdCached && (winSource == null || winSource.getCostPerMille() <= unit.getCostPerMille())) {
                    winSource = unit
                }
            }
            if (winSource != null) {
                // Finding a source releases the screen owner, so a later pass may create a new
                // one.
                screenOwner = null
                eventHandler?.onEvent(winSource, 0)
            }
            return winSource
        } finally {
            if (locked)
                lock.unlock()
        }
    }

    /**
     * One pass: counts units at status 10, counts errors with code 2 or 10, optionally starts the
     * backfill unit, then walks the units from startIndex. The pass ends by delivering a cached
     * winner, by reaching the load limit, or by failing the request when nothing is in progress.
     */
    fun loadUnits() {
        val request = request ?: return
        if (units.isEmpty()) {
            debug("MultiCore disable in progress", Log.DEBUG)
            return
        }

        var inProgress = 0
        var notFilled = 0
        for (unit in units) {
            if (unit.status == 10) {
                inProgress++
            }
            when (unit.error?.code) {
                2, 10 -> notFilled++
            }
        }
        // When every unit has error code 2 or 10, the loader is disabled and the pending request
        // gets no callback.
        if (notFilled == units.size) {
            val current = this.request ?: units.first().request
            MainSettings.getAdapter(current.casId).controllers[current.format.value]
                ?.disableLoader(this, current.format)
            return
        }
        if (config.backfill && units.isNotEmpty()) {
            val lastUnit = units.last()
            // The last unit is requested whenever its adapter exists and it has no cached ad. This
            // happens regardless of startIndex and the floor check, and it counts toward the load
            // limit.
            if (lastUnit.request.ensureAdapter() != null && !lastUnit.isAdCached) {
                requestUnitLoad(lastUnit)
                inProgress++
            }
        }
        val floor = request.floor
        for (index in max(0, startIndex) until units.size) {
            // Example: with loadUnits 2 and one unit already at status 10, one more unit starts
            // before the pass returns.
            if (inProgress >= config.loadUnits) {
                debug("MultiCore > Max units in load state $inProgress", Log.VERBOSE)
                return
            }
            val unit = units[index]
            // A request floor above zero stops the scan at the first unit whose own floor is
            // lower. For example, a request floor of 1.5 stops at a unit with floor 1.0, and the
            // units after it are not visited in this pass.
            if (floor > 0.0 && unit.request.floor < floor) {
                unit.debug("Skipped with floor $floor", Log.VERBOSE)
                break
            }

            when {
                // Units without an adapter are neither loaded nor counted.
                unit.request.ensureAdapter() == null -> {
                    continue
                }
                unit.isAdCached -> {
                    // A cached ad that accepts the request ends the pass. One that does not is
                    // destroyed below and then reloaded.
                    if (unit.request.isRequestAccepted(request)) {
                        eventHandler?.onEvent(unit, 0)
                        val current = this.request
                        // If the request was cleared or its callback is no longer alive, it is
                        // dropped without any result.
                        if (current == null || !current.isCallbackAlive()) {
                            debug("Ad request is lost", Log.DEBUG)
                            this.request = null
                            return
                        }
                        var winIndex = -1
                        var winUnit: MediationCoreJob? = null
                        for (i in units.indices) {
                            val search = units[i]
                            // The winner is the highest-priced cached unit not at status 10 across
                            // all units, not just the unit found. The strict `<` keeps the earlier
                            // unit when prices are equal.
                            if (search.status != 10
                                && (winUnit == null || winUnit.getCostPerMille() < search.getCostPerMille())
                                && search.isAdCached
                            ) {
                                winUnit = search
                                winIndex = i
                            }
                        }

                        if (winUnit == null) {
                            debug("Win unit not found for loaded call", Log.ERROR)
                            // Runs a fresh pass while the same request is still pending.
                            loadUnits()
                            return
                        }

                        // Next cycles start from the winner position.
                        if (startIndex >= 0)
                            startIndex = winIndex

                        // An owner is made only for screen formats, with more than one unit and
                        // ownerLogic on, and only when no unexpired owner exists. Otherwise the
                        // winner's own prepared ad is delivered.
                        val needCreateScreenOwner = if (units.size > 1 && config.ownerLogic) {
                            val owner = screenOwner
                            if (owner != null && !owner.isExpired) {
                                debug("Previously Ad owner is not expired yet", Log.DEBUG)
                                false
                            } else
                                current.format.isScreenAd
                        } else
                            false

                        val freeAd = if (needCreateScreenOwner) {
                            MultiCoreAd(winUnit).also {
                                if (isDebugLogEnabled(Log.DEBUG))
                                    debug(it.getSourceName() + ": Create new Ad owner", Log.DEBUG)
                                screenOwner = it
                            }
                        } else
                            winUnit.prepareAd()

                        // With the request still pending, status-12 units are reset and the whole
                        // pass runs again.
                        if (freeAd == null) {
                            debug("Win unit return null from free ad", Log.ERROR)
                            for (unit in units) {
                                if (unit.status == 12) {
                                    unit.status = 2
                                }
                            }
                            loadUnits() // Need recall all unit loads
                            return
                        }

                        // Release pending request.
                        this.request = null

                        // Schedule refresh units
                        if (config.autoRefresh) {
                            // Units ahead of the winner get a refresh scheduled. For example,
                            // winIndex 2 schedules units 0 and 1, and the winner and later units
                            // are left alone.
                            for (i in 0 until winIndex)
                                units[i].scheduleRefresh()
                        }
                        // Call success callback
                        try {
                            // The request was already cleared, so a throwing callback is only
                            // logged and reported as an AdNotice with the winner's network code
                            // and label. No retry follows.
                            current.handleAdLoaded(freeAd, winUnit.request)
                        } catch (e: Throwable) {
                            debug("On Load success callback failed " + Log.getStackTraceString(e), Log.WARN)
                            CASHandler.work(
                                AdNotice(256, current.casId, BidParseException("Core OnSuccessInternal", e),
                                    current.format, winUnit.networkUnit.source.code, winUnit.networkUnit.label))
                        }
                        return
                    }
                    unit.debug("The ad will be destroyed due to a change in the request parameters", Log.DEBUG)
                    // After destruction the unit falls through to a fresh load below.
                    unit.destroyAd()
                }
            }
            // Reached for units that are not cached, and for units whose cached ad was just
            // destroyed. Each load raises inProgress before the next unit is checked.
            requestUnitLoad(unit)
            inProgress++
            eventHandler?.onEvent(unit, 0)
        }

        // With nothing in progress, the request fails with the highest error code seen among the
        // units. It fails with NO_FILL when no unit error has a higher code.
        if (inProgress == 0) {
            val current = this.request ?: return
            this.request = null
            var error = AdError.NO_FILL
            for (unit in units) {
                val unitError = unit.error ?: continue
                if (error.code < unitError.code)
                    error = unitError
            }
            current.onFailure(error)
        }
    }

    fun requestUnitLoad(unit: MediationCoreJob) {
        // Any job already running for the unit is cancelled first. The load uses the current
        // pending request, which may be null.
        unit.cancelJob()
        if (config.analytics) {
            val unitRequest = unit.request
            unitRequest.logRequestEvent(17, unitRequest.unitLabel, null)
        }
        unit.requestLoad(request)
        eventHandler?.onEvent(unit, 0)
    }

    override fun loadAd2(data: NetworkMediationInfo, format: AdFormat, controller: AdController) {
        // Units are matched to data by identity. With none left, the loader is disabled. With one
        // left, the controller switches to a MediationCoreUnit built on that unit's request and
        // queues any pending request on the holder. With two or more, nothing else changes.
        units.removeAll { it.networkUnit === data }
        when (units.size) {
            0 -> {
                controller.disableLoader(this, format)
            }
            1 -> {
                debug("MultiCore migrated to Single Core implementation", Log.DEBUG)
                val request = units.first().request
                val core = MediationCoreUnit(request)
                controller.core = core
                val holder = controller.holder
                if (holder == null) {
                    controller.holder = ControllerHolder(core)
                } else {
                    holder.core = core
                    core.pendingRequest?.let { pending ->
                        core.pendingRequest = null
                        pending.setQueueEntry(holder)
                        CASHandler.work(pending.loaderTask(holder.core))
                    }
                }
            }
        }
    }

    override fun onJobReady(job: MediationCoreJob) {
        // Takes the full lock, so a new load never overlaps a running pass.
        lock.withLock { requestUnitLoad(job) }
    }

    override fun setCallback(handler: WeakEventHandler?) {
        eventHandler = handler
    }

    override fun setActiveSource(task: MediationRequestUnit, loaded: Boolean) {
        val error = task.error
        // A failed load with error code 3 counts as no-fill and marks the unit with status 12,
        // which loadAd later resets.
        val noFill = !loaded && error?.code == 3
        if (noFill) {
            task.status = 12
        }

        val request = task.request
        val ad = task.ad

        if (loaded && ad != null) {
            (ad.getExtras() as? MediationUnitInfo)?.mediationName = request.unitLabel
        }

        if (config.analytics) {
            if (loaded && ad != null) {
                // Event 18 records the source, unit ID, cost in thousandths rounded (2.5 becomes
                // 2500), label, handler name, a one-letter precision code and latency. Failed
                // loads log event 20 instead.
                val event = MainSettings.createTask(18, request.casId)
                if (event != null) {
                    event.setFormat(request.format)
                    val json = event.writer
                    json.name("source_id")
                    json.value(ad.getSource())
                    val unitId = ad.getUnitId()
                    if (unitId != null) {
                        json.name("unit_id")
                        json.value(unitId)
                    }
                    json.name("cost")
                    json.value((ad.getCostPerMille() * 1000.0).roundToInt())
                    val info = ad.getExtras() as? MediationUnitInfo
                    if (info != null) {
                        info.unitLabel?.let {
                            json.name("label")
                            json.value(it)
                        }
                        info.mediationName?.let {
                            json.name("handler")
                            json.value(it)
                        }
                    }
                    val precision = when (ad.getRevenuePrecision()) {
                        0 -> "U"
                        1 -> "P"
                        2 -> "F"
                        3 -> "E"
                        else -> "?"
                    }
                    json.name("precision")
                    json.value(precision)
                    json.name("latency")
                    json.value(request.elapsedTime)
                    CASHandler.work(event)
                }
            } else {
                task.request.logRequestEvent(20, request.unitLabel, task.error)
            }
        }

        // Correct floor
        var floorFactor = config.floorFactor
        // Applies only when floorFactor is positive and the floor is above 0.11. With factor 10, a
        // load at cost 2.0 raises the floor to 2.2, and a no-fill lowers 1.0 to 0.9. A floor that
        // drops below 0.1 sets the unit to status 16.
        if (floorFactor > 0 && request.floor > 0.11) {
            if (loaded) {
                val floorCalc = (100 + floorFactor) * 0.01
                request.floor = task.getCostPerMille() * floorCalc
            } else if (noFill) {
                val levelDownFloor = (100 - floorFactor) * 0.01
                request.floor = request.floor * levelDownFloor
                if (request.floor < 0.1) {
                    task.status = 16
                    task.debug("Disabled with too low floor", Log.DEBUG)
                }
            }
        }

        // Notify the event handler on failed units or when no request is pending
        if (!loaded || this.request == null) {
            // Successful loads reach the handler here only when no request is pending. While one
            // is pending, the next pass reports the unit when it accepts the request.
            eventHandler?.onEvent(task, 0)
            if (noFill && this.request == null && config.autoRefresh)
            // Auto refresh only for non success loaded
                (task as MediationCoreJob).scheduleRefresh()
        }

        // Trigger logic processing cycle on unit event
        CASHandler.post(this)
    }
}
