/*
 * Configures and builds a mediation manager through a fluent builder. The with* methods only store
 * values on the builder, except withUserID, which writes the global targeting options at once.
 * build checks the process and the CAS ID, reuses the manager of an adapter already registered for
 * the ID or creates a new one, publishes it as CAS.manager, and returns it before initialization
 * runs. initManager then runs later on CASHandler and copies the stored extras, framework name,
 * consent options, test mode and listener into the shared Services and adapter state before
 * starting the adapter.
 */
package com.velvovik.internal.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.main.MainSettings
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.debug
import com.velvovik.sdk.CASUtilities
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS

internal class CASManagerBuilder : CAS.ManagerBuilder {

    /**
     * Empty until withCasId or withManagerId sets it; in test ad mode build replaces an empty ID
     * with "demo".
     */
    @JvmField
    var casId = ""
    @JvmField
    var testAdMode = false
    @JvmField
    var completionListener: InitializationListener? = null
    @JvmField
    val mediationExtras = HashMap<String, String>()
    /**
     * Bit mask of enabled ad types; withEnabledAdTypes overwrites it, and withAdTypes rebuilds it
     * from AdType flags.
     */
    @JvmField
    var adTypes = 0
    @JvmField
    var consentFlow: ConsentFlow? = null
    @JvmField
    var frameworkName: String? = null
    @JvmField
    var frameworkVersion: String? = null

    override fun build(context: Context): MediationManager {
        // In any process other than the main one a demo manager is returned and no initialization
        // is posted.
        if (!CASUtilities.isMainProcess(context)) {
            Log.d(
                "CAS.AI", "Second process initialized!\n" +
                        "The second process could be created by services such as App Metrica.\n" +
                        "The code in the Application.onCreate() method runs for each processes.\n" +
                        "Make sure the third party libraries is initialized in the main process only."
            )
            Services.initState = 6
            return DemoMediationManager(casId)
        }

        if (casId.isEmpty()) {
            if (!testAdMode) {
                Services.debug("The CAS ID cannot be empty." +
                            " You can use `CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)`" +
                            " to set CAS ID for your application.",
                    Log.ERROR
                )
                // Without a completion listener an empty ID throws; with one, the listener is
                // called at once with a demo manager, and that same manager is returned.
                if (completionListener == null) throw RuntimeException(
                    "The CAS ID cannot be empty." +
                            " You can use `CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)`" +
                            " to set CAS ID for your application."
                )
                val demoManager = DemoMediationManager("Invalid")
                completionListener?.onCASInitialized(
                    InitialConfiguration(
                        "Not registered ID",
                        demoManager, null, false,
                        10
                    )
                )
                return demoManager
            }
            casId = "demo"
        }

        val adapter = MainSettings.findAdapter(casId)
        // When an adapter already holds a manager for this ID, that manager is reused instead of
        // creating a new one.
        val manager = adapter?.manager ?: MediationManagerImpl(casId, adTypes)
        CAS.manager = manager

        // Initialization is posted, so the caller gets the manager before initManager has run.
        CASHandler.post { initManager(this, manager, context) }
        return manager
    }

    override fun initialize(context: Activity) = build(context)

    override fun initialize(context: Context) = build(context)

    override fun initialize(contextService: ContextService): MediationManager {
        // An available activity is preferred over the application context.
        val realContext = contextService.getActivityOrNull() ?: contextService.getApplication()
        return build(realContext)
    }

    override fun withUserID(userID: String): CAS.ManagerBuilder {
        // Takes effect immediately, independent of build.
        CAS.targetingOptions.setUserID(userID)
        return this
    }

    override fun withEnabledAdTypes(flags: Int): CAS.ManagerBuilder {
        adTypes = flags
        return this
    }

    override fun withAdTypes(vararg adTypes: AdType): CAS.ManagerBuilder {
        // The mask is reset first, so earlier withEnabledAdTypes or withAdTypes calls are
        // replaced; an empty argument list leaves no type enabled.
        this.adTypes = 0
        for (adType in adTypes) {
            this.adTypes = this.adTypes or adType.toFlag()
        }
        return this
    }

    override fun withCasId(casId: String): CAS.ManagerBuilder {
        this.casId = casId
        return this
    }

    override fun withManagerId(managerId: String): CAS.ManagerBuilder {
        // Writes the same field as withCasId, so whichever is called last wins.
        this.casId = managerId
        return this
    }

    override fun withConsentFlow(flow: ConsentFlow): CAS.ManagerBuilder {
        this.consentFlow = flow
        return this
    }

    override fun withMediationExtras(key: String, value: String): CAS.ManagerBuilder {
        // A repeated key replaces the earlier value.
        mediationExtras[key] = value
        return this
    }

    override fun withCompletionListener(listener: InitializationListener): CAS.ManagerBuilder {
        completionListener = listener
        return this
    }

    override fun withTestAdMode(enable: Boolean): CAS.ManagerBuilder {
        testAdMode = enable
        return this
    }

    override fun withFramework(name: String, version: String): CAS.ManagerBuilder {
        frameworkName = name
        frameworkVersion = version
        return this
    }

    companion object {
        @JvmStatic
        fun initManager(builder: CASManagerBuilder, manager: MediationManagerImpl, context: Context) {
            if (builder.mediationExtras.isNotEmpty()) {
                for ((key, value) in builder.mediationExtras) {
                    Services.globalExtras.put(key, value)
                }
            }

            val framework = builder.frameworkName
            if (framework != null) {
                // Name and version are joined by an underscore, or the name is used alone, and the
                // result is cut to 25 characters; only the second assignment remains.
                val fullName = builder.frameworkVersion?.let { "${framework}_$it" } ?: framework
                Services.frameworkId = fullName
                Services.frameworkId = fullName.take(25)
            }
            // Services is initialized before the consent manager is read below.
            Services.initialize(context)

            val consentManager = Services.consentManager
            val pendingFlow = consentManager.pendingFlow
            // Builder consent settings apply only to a flow already pending; without a builder
            // ConsentFlow the pending flow stays unchanged.
            if (pendingFlow != null) {
                val configFlow = builder.consentFlow
                if (configFlow != null) {
                    // A disabled builder flow removes the pending flow; otherwise only the
                    // non-null listener, UI context and privacy policy URL are copied, while debug
                    // geography and force testing are always copied.
                    if (!configFlow.isEnabled()) {
                        consentManager.debug("Auto present disabled", Log.DEBUG)
                        consentManager.pendingFlow = null
                    } else {
                        configFlow.getDismissListener()?.let {
                            pendingFlow.setDismissListener(it)
                        }
                        configFlow.getUiContext()?.let {
                            pendingFlow.setUiContext(it)
                        }
                        configFlow.getPrivacyPolicyUrl()?.let {
                            pendingFlow.setPrivacyPolicyUrl(it)
                        }
                        pendingFlow.setDebugGeography(configFlow.getDebugGeography())
                        pendingFlow.setForceTesting(configFlow.getForceTesting())
                    }
                }
            }

            // If set test ad mode by ManagerBuilder or in demo mode
            Services.setTestMode(builder.testAdMode || manager.managerID == "demo")

            val adapter = MainSettings.getAdapter(manager.managerID)
            // Links the adapter for this ID to the manager built here.
            adapter.manager = manager
            // The builder's screen types load by themselves, as setEnabled(type, true) has them load.
            for (type in arrayOf(AdType.Interstitial, AdType.Rewarded)) {
                if (manager.isEnabled(type)) manager.setEnabled(type, true)
            }
            builder.completionListener?.let { listener ->
                if (adapter.initListeners == null) adapter.initListeners = ArrayList<InitializationListener?>()
                adapter.initListeners?.add(listener)
            }

            // The adapter is initialized only when prepareIfAllowed returns a value.
            adapter.prepareIfAllowed(manager.managerID, null)?.initialize()
        }
    }
}
