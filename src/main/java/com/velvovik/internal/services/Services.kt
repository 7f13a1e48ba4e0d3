package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import com.velvovik.internal.consent.ConsentManager
import com.velvovik.internal.consent.ConsentPreferences
import com.velvovik.internal.content.screen.ScreenAdHelper
import com.velvovik.internal.threads.BackgroundTask
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASEvent
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's shared state: the app context and resumed activity, privacy, device data, session
 * and network state, and the log.
 */
internal object Services : DebugUnit {

    override val logTag: String
        get() = "Services"

    /**
     * Bit 1: initialized with an application, activities are tracked.
     */
    @Volatile
    var flags = 0

    /**
     * 6 marks a second process that only got a demo manager.
     */
    @Volatile
    var initState = 0

    /**
     * A concurrent map, so extras can be set and read from any thread.
     */
    val globalExtras: MutableMap<String, String> = ConcurrentHashMap()

    @Volatile
    var frameworkId: String? = null

    val contextService = AppContextService()
    val consentManager = ConsentManager()
    val consentPrefs = ConsentPreferences()
    val privacy = UserPrivacy(consentPrefs)
    val publisherInfo = PublisherInfo()
    val targeting = DeviceTargeting(publisherInfo)
    val geoInfo = GeoInfo()
    val connectionMonitor = ConnectionMonitor()
    val appReturnSkipper = AppReturnSkipper()
    val activeAds = ActiveAds()

    /**
     * Tasks waiting for the consent flow to close.
     */
    val pendingEvents = CASEvent<Runnable>()

    @Volatile
    var sessionInfo: SessionInfo? = null

    /**
     * Impressions shown in this session.
     */
    @Volatile
    var impressionDepth = 0

    @Volatile
    var totalRevenueMicros = 0L

    /**
     * The SDK has no id of its own for the user, so this stays null.
     */
    val defaultUid: String? = null

    @Volatile
    var firstInstallTime = 0L

    /**
     * True when the app's launcher activity uses the singleTask launch mode, so a relaunch can
     * cover a screen ad.
     */
    @Volatile
    var launchSingleTaskEnabled = false

    /**
     * Levels below this are skipped by the callers that check isDebugLogEnabled.
     */
    @Volatile
    var minLogLevel = Log.INFO

    @Volatile
    private var testMode = false

    @Volatile
    private var debugMode = false

    private val resumeTasks = ArrayList<Runnable>()

    /**
     * Sets up the services once: keeps the application, tracks activities, reads the consent keys
     * and device data, and starts the session.
     */
    fun initialize(context: Context) {
        attach(context)
        // Without an Application nothing can be tracked; initialize may run again with a later
        // context.
        val app = contextService.application ?: return
        // Checked and set under the lock, so concurrent callers register the lifecycle callbacks
        // and the preference listener only once.
        synchronized(this) {
            if (flags and 1 == 1) return
            flags = flags or 1
        }
        debugMode = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (debugMode) minLogLevel = Log.DEBUG

        sessionInfo = SessionInfo().apply { resume() }
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        // The app's default shared preferences file, where consent platforms store the IAB keys.
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        // Registered before the replay, so a key written in between is not lost; such a key may be
        // read twice.
        prefs.registerOnSharedPreferenceChangeListener(consentPrefs)
        // Replays every stored key, since the listener hears only later changes.
        for (key in prefs.all.keys) {
            consentPrefs.onSharedPreferenceChanged(prefs, key)
        }

        connectionMonitor.start(app)
        publisherInfo.load(app)
        targeting.appName = app.applicationInfo.loadLabel(app.packageManager).toString()
        try {
            val packageManager = app.packageManager
            firstInstallTime = packageManager.getPackageInfo(app.packageName, 0).firstInstallTime
            val launcher = packageManager.getLaunchIntentForPackage(app.packageName)?.component
            if (launcher != null) {
                launchSingleTaskEnabled = packageManager.getActivityInfo(launcher, 0)
                    .launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
            }
        } catch (e: Exception) {
            debug("Read package info failed: $e", Log.WARN)
        }
        debug("Initialized", Log.DEBUG)
    }

    /**
     * Remembers the application of the context, and the activity when it is one.
     */
    fun attach(context: Context) {
        // The first application seen is kept; later contexts update only the activity.
        if (contextService.application == null) {
            contextService.application = (context as? Application)
                ?: (context.applicationContext as? Application)
        }
        if (context is Activity) contextService.activityHolder.set(context)
    }

    fun applicationContext(): Context {
        // Throws until attach or initialize has seen a context.
        return contextService.application ?: throw IllegalStateException("Application context not found")
    }

    fun setTestMode(enabled: Boolean) {
        testMode = enabled
        if (enabled) debug("Test ad mode enabled", Log.DEBUG)
    }

    fun isTestMode(): Boolean = testMode

    /**
     * Debug mode follows the app's debuggable flag.
     */
    fun isDebugMode(): Boolean = debugMode

    /**
     * Writes the line unconditionally; callers filter the level with isDebugLogEnabled.
     */
    fun log(level: Int, unit: DebugUnit, msg: String) {
        // All SDK lines share one tag and are prefixed by the writer's logTag, e.g. "Services:
        // Initialized".
        Log.println(level, "CAS.AI", unit.logTag + ": " + msg)
    }

    /**
     * Milliseconds to hold back loads service-wide; nothing holds them, so it is 0 and each
     * controller adds its own interval.
     */
    fun getLoadDelay(): Int = 0

    /**
     * A task is cancelled when the thread running it was interrupted.
     */
    @JvmStatic
    fun isCancelled(task: BackgroundTask): Boolean = Thread.currentThread().isInterrupted

    /**
     * While a consent dialog is open, the task is queued and runs again when the dialog closes.
     */
    fun isRequestPostponed(task: Runnable): Boolean {
        // With no dialog open nothing is queued and false is returned, so the caller runs the task
        // now.
        if (!isConsentBlocked()) return false
        pendingEvents.add(task)
        return true
    }

    fun isConsentBlocked(): Boolean = consentManager.presented

    /**
     * Queues the task for the next activity resume; false when activities are not tracked yet.
     */
    fun addLifecycleCompleteTask(task: Runnable): Boolean {
        // Before initialize registers the callbacks no resume would run the task, so the caller
        // has to run it another way.
        if (flags and 1 != 1) return false
        synchronized(resumeTasks) { resumeTasks.add(task) }
        return true
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        private var startedCount = 0
        private var wasInBackground = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            // Only the first start from zero counts as entering the foreground; further activities
            // starting leave the session alone.
            if (startedCount++ == 0) {
                sessionInfo?.resume()
                // The first start after launch is not a return; only a start after a full stop
                // triggers return ads.
                if (wasInBackground) {
                    wasInBackground = false
                    appReturnSkipper.onAppReturn(activity)
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            contextService.activityHolder.set(activity)
            ScreenAdHelper.onActivityResumed(activity)
            consentManager.platform?.onActivityResumed(activity)
            // Taken under the lock and run outside it, so a task that queues a new one leaves it
            // for the next resume.
            val tasks = synchronized(resumeTasks) {
                val copy = ArrayList(resumeTasks)
                resumeTasks.clear()
                copy
            }
            for (task in tasks) task.run()
        }

        override fun onActivityPaused(activity: Activity) {
            // Clears only while this activity is still held, so a newer resumed one stays.
            contextService.activityHolder.clear(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            // Callbacks registered after the first start may see one more stop than starts.
            if (--startedCount <= 0) {
                // Reset to 0 so an extra stop cannot drive the count negative and hide the next
                // foreground start.
                startedCount = 0
                wasInBackground = true
                sessionInfo?.pause()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
