package com.velvovik.internal.mediation.core

/**
 * Receives a core unit's scheduled refresh once its time has come.
 */
internal interface MediationCoreHandler {
    /**
     * Gets the job itself, so one handler can serve several core jobs.
     */
    fun onJobReady(job: MediationCoreJob)
}
