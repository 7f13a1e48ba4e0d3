/*
 * Reads connectivity and the connection type from ConnectivityManager once start has supplied it,
 * and holds tasks until a network appears. waitForConnection registers a network callback lazily
 * and queues the tasks. Both onAvailable and an already-connected check call release, which posts
 * each queued task through CASHandler.
 */
package com.velvovik.internal.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler

/**
 * Network state from ConnectivityManager. Until it has a context, or when the state cannot be
 * read, the device counts as connected.
 */
@Suppress("DEPRECATION")
internal class ConnectionMonitor {

    @Volatile
    private var manager: ConnectivityManager? = null
    private val waiting = ArrayList<Runnable>()
    /**
     * Guarded by the waiting lock. It stays false after a failed registration, so each later wait
     * tries to register again.
     */
    private var callbackRegistered = false

    fun start(context: Context) {
        manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    fun isConnected(): Boolean {
        val manager = manager ?: return true
        return try {
            manager.activeNetworkInfo?.isConnected == true
        } catch (e: SecurityException) {
            true
        }
    }

    /**
     * OpenRTB connection type: 0 unknown, 1 ethernet, 2 wifi, 3 cellular.
     */
    fun getConnectionType(): Int {
        val info = try {
            manager?.activeNetworkInfo
        } catch (e: SecurityException) {
            null
        }
        // A missing or disconnected network gives 0, the same as any type not listed below.
        if (info == null || !info.isConnected) return 0
        return when (info.type) {
            ConnectivityManager.TYPE_ETHERNET -> 1
            ConnectivityManager.TYPE_WIFI -> 2
            ConnectivityManager.TYPE_MOBILE -> 3
            else -> 0
        }
    }

    /**
     * Posts the task to the background thread once a network is available. Without network
     * callbacks the task is simply posted 10 seconds later.
     */
    fun waitForConnection(task: Runnable) {
        val registered = synchronized(waiting) {
            // Registration runs under the lock, so concurrent waits register at most one callback.
            if (!callbackRegistered) callbackRegistered = registerCallback()
            if (callbackRegistered) waiting.add(task)
            callbackRegistered
        }
        if (!registered) {
            CASHandler.post(10_000, task)
            return
        }
        // Checks after queuing, so a task added while a network is already up is released now
        // rather than on a later onAvailable.
        if (isConnected()) release()
    }

    private fun registerCallback(): Boolean {
        val manager = manager ?: return false
        return try {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            manager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    release()
                }
            })
            true
        } catch (e: RuntimeException) {
            Services.debug("Network callback not registered: $e", Log.WARN)
            false
        }
    }

    private fun release() {
        // Copies and clears under the lock, then posts outside it. A concurrent release sees an
        // empty list, so no task is posted twice.
        val tasks = synchronized(waiting) {
            val copy = ArrayList(waiting)
            waiting.clear()
            copy
        }
        for (task in tasks) CASHandler.post(task)
    }
}
