/*
 * A singleton holding process-wide settings and targeting objects, the SDK version, and a factory
 * for manager builders. A caller gets a builder from buildManager(), chains the with-methods, each
 * returning a builder, and ends the chain with build or an initialize overload to get the manager.
 */
package com.cleversolutions.ads.android

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.velvovik.internal.mediation.CASManagerBuilder
import com.velvovik.mediation.ContextService
import com.velvovik.sdk.android.BuildConfig

/**
 * Entry point of the SDK: global settings and targeting, and the builder of the mediation manager.
 */
object CAS {

    /**
     * A val, so callers change its properties rather than replace the object.
     */
    @JvmField
    val settings = AdsSettings()

    @JvmField
    val targetingOptions = TargetingOptions()

    /**
     * The last manager built by buildManager().
     */
    @JvmStatic
    @Volatile
    var manager: MediationManager? = null

    @JvmStatic
    fun getSDKVersion(): String = BuildConfig.VERSION_NAME

    /**
     * Each call creates a new builder, so settings chained on one builder do not reach another.
     */
    @JvmStatic
    fun buildManager(): ManagerBuilder = CASManagerBuilder()

    interface ManagerBuilder {
        fun build(context: Context): MediationManager

        fun initialize(context: Activity): MediationManager

        fun initialize(context: Context): MediationManager

        fun initialize(contextService: ContextService): MediationManager

        fun withUserID(userID: String): ManagerBuilder

        fun withEnabledAdTypes(flags: Int): ManagerBuilder

        /**
         * Replaces the enabled ad types with the given ones.
         */
        fun withAdTypes(vararg adTypes: AdType): ManagerBuilder

        // The CAS ID picks the configuration the manager is built for.
        fun withCasId(casId: String): ManagerBuilder

        /**
         * Same as withCasId.
         */
        fun withManagerId(managerId: String): ManagerBuilder

        fun withConsentFlow(flow: ConsentFlow): ManagerBuilder

        fun withMediationExtras(key: String, value: String): ManagerBuilder

        fun withCompletionListener(listener: InitializationListener): ManagerBuilder

        fun withTestAdMode(enable: Boolean): ManagerBuilder

        fun withFramework(name: String, version: String): ManagerBuilder
    }
}
