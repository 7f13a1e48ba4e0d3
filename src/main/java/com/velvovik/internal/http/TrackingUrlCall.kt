/*
 * Sends a GET to a tracking URL and retries failures with growing delays. run enqueues the stored
 * builder and clears it. onFailure stores a fresh builder and schedules run again, either after a
 * delay or once the connection returns. onResponse closes the body and notifies the callback.
 */
package com.velvovik.internal.http

import android.util.Log

import com.velvovik.internal.StringUtils
import com.velvovik.internal.http.HttpHelper.addUserAgent
import com.velvovik.internal.http.HttpHelper.buildCall
import com.velvovik.internal.http.HttpHelper.isRetryableError
import com.velvovik.internal.http.HttpHelper.logResponse
import com.velvovik.internal.services.Services
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.mediation.api.MediationTrackingURLCallback
import com.velvovik.sdk.base.CASHandler

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class TrackingUrlCall : Runnable, Callback {

    val logger: DebugUnit

    var builder: Request.Builder?

    val callback: MediationTrackingURLCallback?

    var retryDelay: Int = 0

    constructor(url: String, callback: MediationTrackingURLCallback?) {
        builder = Request.Builder().url(url).addUserAgent()
        logger = Services
        retryDelay = 2000
        this.callback = callback
    }

    constructor(builder: Request.Builder?, logger: DebugUnit, retryDelay: Int) {
        this.builder = builder
        this.logger = logger
        this.retryDelay = retryDelay
        this.callback = null
    }

    override fun onFailure(call: Call, e: IOException) {
        val url = call.request().url()
        // Retry while the delay stays within the limit; the delay grows fourfold after each retry
        if (retryDelay == 0 && isRetryableError(e, 0) || retryDelay in 1..150000) {
            builder = call.request().newBuilder()
            if (Services.connectionMonitor.isConnected()) {
                logger.debug(StringUtils.newBuilder(url.host() + " retry in " + retryDelay + "ms after error", ' ')
                        .append(Log.getStackTraceString(e)).toString(), Log.VERBOSE)
                CASHandler.post(retryDelay, this)
                retryDelay = if (retryDelay == 0) 200000 else retryDelay * 4
            } else {
                logger.debug(StringUtils.newBuilder(url.host() + " wait of connection", ' ')
                        .append(Log.getStackTraceString(e)).toString(), Log.VERBOSE)
                // The delay is left unchanged while waiting, so an offline period does not use up
                // a retry.
                Services.connectionMonitor.waitForConnection(this)
            }
        } else {
            logger.debug(StringUtils.newBuilder(url.host() + " error", ' ')
                    .append(Log.getStackTraceString(e)).toString(), Log.WARN)
            callback?.onTrackingURLSuccess(url.toString())
        }
    }

    override fun onResponse(call: Call, response: Response) {
        response.logResponse(logger)
        response.body()?.close()
        callback?.onTrackingURLSuccess(call.request().url().toString())
    }

    override fun run() {
        // Clearing the builder means a second run without a new failure does nothing, so each
        // failure enqueues at most one new call.
        val builder = builder ?: return
        this.builder = null
        builder.buildCall(logger).enqueue(this)
    }
}
