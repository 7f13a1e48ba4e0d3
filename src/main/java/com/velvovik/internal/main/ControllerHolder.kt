package com.velvovik.internal.main

import com.velvovik.internal.content.ContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.cleversolutions.ads.AdError

/**
 * Load queue of one format: the [core] loader runs one request at a time, the others wait in
 * [queue] and ContentRequest.completeLoad starts the next one. The holder itself is the loader
 * given to a request that has to wait.
 */
internal class ControllerHolder(@Volatile var core: MediationAdLoaderWork) : MediationAdLoader {

    /**
     * Guards current and queue.
     */
    val lock = Any()

    /**
     * Null when no request is loading.
     */
    var current: ContentRequest? = null

    val queue = ArrayDeque<ContentRequest>()

    /**
     * The current request failed where no other request can do better: every waiting request
     * fails with the same cause.
     */
    fun fail(cause: AdError) {
        // The queue is copied and cleared under the lock, and the callbacks run outside it, so
        // onFailure never runs while the lock is held.
        val failed = synchronized(lock) {
            current = null
            ArrayList(queue).also { queue.clear() }
        }
        for (request in failed) {
            // The request is detached from this holder before it fails.
            request.setQueueEntry(null)
            request.onFailure(cause)
        }
    }
}
