package com.velvovik.internal.main

/**
 * A service configured by the mediation config: readServices runs each time a config is applied.
 */
internal interface ServiceModule {

    /**
     * Gets the whole units; its own parameters are in services.serviceModule.
     */
    fun readServices(services: AdapterUnits)
}
