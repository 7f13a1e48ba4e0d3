/*
 * Runs one ad network adapter's initialization and passes its outcome to waiting callbacks.
 * initialize resolves the app ID, then runs initAdapter inline or hands it to CASHandler,
 * depending on the current thread and the "in_ui_init" parameter. initAdapter passes this object
 * to the adapter's initAds, which reports back through onSuccess or onFailure. initState moves
 * between idle, in progress, initialized and failed, and failures with codes 0 or 9 are later
 * returned to idle. Iterating the object walks the configured units of its adapter.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.main.RemoteData
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.mediation.NetworkAdapterContent
import com.velvovik.internal.mediation.NetworkMediationInfo
import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationMutableInitAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

internal class AdInitRequest : NetworkAdapterContent(0), MediationMutableInitAdRequest,
    Iterable<MediationInfo> {

    // 1 - idle, 2 - initialized, 3 - failed, 10 - in progress
    @Volatile
    var initState = 1
    /**
     * onSuccess and onFailure set this to null before notifying, so a later result does not reach
     * the same list again.
     */
    var pendingCallbacks: ArrayList<MediationInitAdCallback>? = null
    /**
     * Non-null only while initState is 3; the scheduled restore clears both together.
     */
    var initError: AdError? = null
    /**
     * Guards paired writes of initState and initError in the result and restore paths.
     */
    val stateLock = Any()
    // Format bits of this network that bid sources took over, and bits it serves as a core unit.
    var disabledFormats = 0
    var coreFormats = 0

    override var appID: String = ""

    /**
     * The request is its own Iterable, so each iteration builds a fresh AdUnitIterator over the
     * current remote data.
     */
    override val configurations: Iterable<MediationInfo>
        get() = this

    override val logTag: String
        get() = super.logTag + if (initState == 10)
            " > Initialization" else ""

    /**
     * True only in debug mode with a minimum log level below INFO.
     */
    override val isDebugLogsEnabled: Boolean
        get() = Services.isDebugMode() && Services.minLogLevel < Log.INFO

    override fun initialize() {
        // With null arguments, resolveAppId falls back to the main settings' remote data.
        resolveAppId(null, null)
        if (CASHandler.isMainThread) {
            // A value of 1 forces initialization onto the main thread; adapters 4, 8 and 19
            // default to 1. On the main thread a value of 0 still posts the task instead of
            // running it inline.
            val forceUiInit = getIntParameter(
                key = "in_ui_init", defaultValue = when (adapterId) {
                    4, 8, 19 -> 1
                    else -> 0
                }
            )
            if (forceUiInit == 1) initAdapter()
            else CASHandler.post(createInitTask())
        } else {
            // Off the main thread the roles swap: 1 hands the task to CASHandler.main, and 0 runs
            // initAdapter on the calling thread.
            val forceUiInit = getIntParameter(
                key = "in_ui_init", defaultValue = when (adapterId) {
                    4, 8, 19 -> 1
                    else -> 0
                }
            )
            if (forceUiInit == 1) CASHandler.main(createInitTask())
            else initAdapter()
        }
    }

    /**
     * A null adapterUnits passes null remote data to the iterator.
     */
    override fun iterator(): Iterator<MediationInfo> {
        return AdUnitIterator(
            MainSettings.getAdapter(casId).adapterUnits?.remoteData,
            adapterId
        )
    }

    /**
     * this.adapterId picks the source adapter; the parameter is the migration target.
     */
    override fun migrate(adapterId: Int) {
        MediationSource[this.adapterId].getAdapter(true)
            .migrateToMediation(adapterId)
    }

    /**
     * Example: with disabledFormats 0b0110 and a format bit 0b0010, enabling gives 0b0100 and
     * disabling again gives 0b0110.
     */
    fun setFormatEnabled(format: AdFormat, enabled: Boolean) {
        disabledFormats = if (enabled) disabledFormats and format.bit.inv()
        else disabledFormats or format.bit
    }

    fun setCoreUnit(format: AdFormat, core: Boolean) {
        coreFormats = if (core) coreFormats or format.bit else coreFormats and format.bit.inv()
    }

    override fun onFailure(error: AdError) {
        cancelJob()
        // A timeout that arrives after a result was already reported is dropped. Adapter 2 treats
        // an in-progress timeout as success.
        if (error === AdError.TIMEOUT) {
            if (initState != 10) return
            if (adapterId == 2) {
                onSuccess()
                return
            }
        }

        error.logFailed(this)

        synchronized(stateLock) {
            initState = 3
            initError = error
        }
        pendingCallbacks?.also { callbacks ->
            pendingCallbacks = null
            for (callback in callbacks) callback.onInitAdFailure(error)
        }

        // Code 0 restores after 60000 ms and code 9 after 10000 ms. Other codes return here and
        // stay failed.
        scheduleRestore(
            when (error.code) {
                0 -> 60_000
                9 -> 10_000
                else -> return
            }
        )
    }

    // Returns a failed initialization back to idle after the delay
    private fun scheduleRestore(delay: Int) {
        CASHandler.post(delay) {
            // If the error was already cleared, nothing is restored.
            val error = initError ?: return@post
            synchronized(stateLock) {
                // Checked under the lock so that a newer success or a new attempt is not reset to
                // idle.
                if (initState != 3) return@post
                initState = 1
                initError = null
            }
            debug("Initialization Restored", Log.DEBUG)
            // Only adapter 0 retries on its own, and only after code 9: immediately if connected,
            // otherwise once a connection appears.
            if (adapterId == 0 && error.code == 9) {
                if (Services.connectionMonitor.isConnected()) initAdapter()
                else Services.connectionMonitor.waitForConnection(createInitTask())
            }
        }
    }

    override fun onSuccess() {
        cancelJob()
        if (isDebugLogEnabled(Log.DEBUG)) {
            debug("Successes [$elapsedTime ms]", Log.DEBUG)
        }
        // findAdapter already reports a failure when it returns null.
        val mediationAdapter = findAdapter() ?: return

        val verifiedSDK: Boolean
        synchronized(stateLock) {
            initState = 2
            initError = null
            // If the SDK does not confirm it is initialized, onFailure replaces the state with 3
            // and NOT_INITIALIZED.
            verifiedSDK = mediationAdapter.isInitialized
        }
        if (!verifiedSDK) {
            onFailure(AdError.NOT_INITIALIZED)
            return
        }

        val callbacks = pendingCallbacks

        if (callbacks != null) {
            pendingCallbacks = null

            // "after_init_ms" delays the success callbacks. Adapter 13 defaults to 500 ms, adapter
            // 30 to 2500 ms only while offline, and all others to 0.
            val delayMillis = getIntParameter("after_init_ms", when (adapterId) {
                13 -> 500
                30 -> if (!Services.connectionMonitor.isConnected()) 2500 else 0
                else -> 0
            })
            if (delayMillis > 0) {
                CASHandler.post(delayMillis) {
                    for (callback in callbacks) callback.onInitAdSuccess()
                }
            } else {
                for (callback in callbacks) callback.onInitAdSuccess()
            }
        }
    }

    override fun requireAppID(): String? {
        // An empty ID fails the request with code 10, and callers must stop on the null result.
        if (appID.isEmpty()) {
            onFailure(AdError(10, "App ID not configured"))
            return null
        }
        return appID
    }

    private fun initAdapter() {
        val adapter = findAdapter() ?: return

        // Set before initAds so that a result reported synchronously shows up as a changed state
        // right after the call.
        initState = 10
        timestamp = System.currentTimeMillis()
        if (isDebugLogEnabled(Log.DEBUG)) {
            debug(
                "Begin [" + adapter.adapterVersion
                        + "; " + (if (CASHandler.isMainThread) "UI" else "BG")
                        + "; " + appID + ']', Log.DEBUG
            )
        }
        try {
            adapter.initAds(this)
            if (initState != 10) return
            // MainAdAdapter instances and core units get no timeout timer.
            if (adapter is MainAdAdapter || isCoreUnit) return

            // "init_timeout" is in seconds: the default 8 gives 8000 ms, and a value of 0 or below
            // arms no timer. cancelJob first keeps at most one timer pending.
            val timeoutMillis =
                getIntParameter("init_timeout", defaultValue = 8) * 1000
            cancelJob()
            if (timeoutMillis > 0) CASHandler.post(timeoutMillis, this)
        } catch (_: ActivityNotFoundException) {
            debug("Delayed to wait Activity", Log.DEBUG)
            // Retries the whole initialize once lifecycle tasks complete, or after 1000 ms if no
            // such task can be registered.
            val reInit = Runnable { initialize() }
            if (!Services.addLifecycleCompleteTask(reInit)) {
                CASHandler.post(1000, reInit)
            }
        } catch (e: Throwable) {
            // Missing classes map to code 10, "SDK Not Found"; any other throwable is wrapped with
            // its cause.
            val error = if (e is NoClassDefFoundError || e is ClassNotFoundException)
                AdError(10, "SDK Not Found") else BidParseException(
                message = "Initialize exception",
                cause = e
            )
            onFailure(error)
        }
    }

    private fun findAdapter(): MediationAdapterBase? {
        // Adapter 0 uses the main settings adapter for casId; all others come from
        // MediationSource.
        val mediationAdapter = if (adapterId == 0)
            MainSettings.getAdapter(casId)
        else
            MediationSource[adapterId].getAdapter(true)

        if (mediationAdapter == null) {
            onFailure(AdError("Adapter not found for source $adapterId and cas id $casId"))
        }
        return mediationAdapter
    }

    private fun createInitTask() = Runnable { initAdapter() }

    fun resolveAppId(
        settings: RemoteData? = null,
        defaultUnit: NetworkMediationInfo? = null
    ) {
        if (adapterId == 0) {
            return
        }

        // The unit is filled once, from defaultUnit or else the first unit the iterator yields.
        if (unit == null) {
            unit = defaultUnit ?: AdUnitIterator(
                settings ?: MainSettings.getAdapter(casId).adapterUnits?.remoteData,
                adapterId
            ).nextUnit
        }

        // Computed only while empty. Adapters 2 and 13 read remote data fields, and adapters 4,
        // 70, 8 and 9 read named parameters. All of them then fall back to "appid".
        if (appID.isEmpty()) {
            val remoteSettings = settings ?: MainSettings.getAdapter(casId).adapterUnits?.remoteData
            val appId = when (adapterId) {
                2 -> remoteSettings?.networkAppId
                4 -> getParameter("AccountID")?.toString()
                13 -> remoteSettings?.networkAppKey
                70 -> getParameter("publisherId")?.toString()
                8 -> getParameter("GameID")?.toString()
                9 -> getParameter("ApplicationID")?.toString()
                else -> null
            } ?: getParameter("appid")?.toString() ?: ""
            appID = appId
        }
    }

}
