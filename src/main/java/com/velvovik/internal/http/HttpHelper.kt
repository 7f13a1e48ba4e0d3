/*
 * Holds the one shared HTTP client and the helpers around it. Callers add a user agent and a body
 * to a request builder, then buildCall sets common headers and returns an unstarted call on that
 * client. readResponseBody logs the response and turns its body into text, undoing gzip itself,
 * and isRetryableError tells callers whether a failure merits another attempt.
 */
package com.velvovik.internal.http

import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.Services
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.sdk.base.CASHandler

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.zip.GZIPInputStream

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object HttpHelper {

    /**
     * Has no response cache, follows redirects and does no automatic retry on connection failure.
     * ConnectionResetInterceptor supplies one repeat for reset-type errors, and each call must
     * finish within 15 seconds overall.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .cache(null)
        .dispatcher(Dispatcher(CASHandler.ioExecutor).apply {
            // Runs at most one call at a time per host, and no more in total than the IO
            // executor's core pool size.
            maxRequestsPerHost = 1
            maxRequests = CASHandler.ioExecutor.corePoolSize
        })
        .connectionPool(ConnectionPool(3, 15, TimeUnit.SECONDS))
        .addInterceptor(ConnectionResetInterceptor())
        .followSslRedirects(true)
        .followRedirects(true)
        .retryOnConnectionFailure(false)
        .callTimeout(15, TimeUnit.SECONDS)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    fun readResponseBody(response: Response): String? {
        response.logResponse(Services)
        val body = response.body() ?: return null

        // Decodes by hand only when the header is exactly "gzip" and the bytes begin with 0x1F
        // 0x8B. Bytes without that signature are read as plain text.
        return if (response.header("content-encoding") == "gzip") {
            var rawBytes = body.bytes()

            // Decompress only when the data starts with the GZip magic bytes
            if (rawBytes.size >= 2 &&
                rawBytes[0] == 0x1F.toByte() &&
                rawBytes[1] == 0x8B.toByte()
            ) {
                ByteArrayOutputStream().use { outStream ->
                    GZIPInputStream(ByteArrayInputStream(rawBytes)).use { gzipStream ->
                        val buffer = ByteArray(1024)
                        var bytesRead: Int
                        while (gzipStream.read(buffer).also { bytesRead = it } > 0) {
                            outStream.write(buffer, 0, bytesRead)
                        }
                        rawBytes = outStream.toByteArray()
                    }
                }
            }

            val charset = body.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8

            String(rawBytes, charset)
        } else body.string()
    }

    /**
     * Prefers English and UTF-8 and bypasses any cache. Returns a call that is not yet started, so
     * the caller chooses between execute and enqueue.
     */
    fun Request.Builder.buildCall(logger: DebugUnit): Call {
        header("Accept-Language", "en-US")
        header("Accept-Charset", "UTF-8")
        cacheControl(CacheControl.FORCE_NETWORK)

        val request = build()
        if (MediationAdFactory.isDevLogsEnabled()) {
            logger.debug("(D) ${request.method()}: ${request.url()}", Log.VERBOSE)
        }
        return client.newCall(request)
    }

    fun Request.Builder.addUserAgent(): Request.Builder {
        Services.publisherInfo.userAgent?.let {
            header("User-Agent", it)
        }
        return this
    }

    fun Request.Builder.postJson(body: String, compress: Boolean): Request.Builder =
            postBody(body.toByteArray(Charsets.UTF_8), compress, "application/json; charset=utf-8")

    fun Request.Builder.postBody(
        body: ByteArray, compress: Boolean,
        contentType: String
    ): Request.Builder {
        header("Content-Type", contentType)
        header("Accept", "application/json")

        // If compression throws anything but AssertionError, the error is logged and the plain
        // bytes are sent without a Content-Encoding header.
        val data = if (compress) {
            try {
                body.gzip().also {
                    header("Content-Encoding", "gzip")
                }
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                ErrorLogger.logError(e, StringBuilder("GZip body "), Services, Log.ERROR)
                body
            }
        } else {
            body
        }
        // The body has no media type, so the Content-Type header set above describes it.
        return post(RequestBody.create(null, data))
    }

    fun Response.logResponse(logger: DebugUnit) {
        if (logger.isDebugLogEnabled(Log.VERBOSE)) {
            val timeMs = System.currentTimeMillis() - sentRequestAtMillis()
            logger.debug("${request().url().host()} response ${code()} [$timeMs ms]", Log.VERBOSE)
        }
    }

    /**
     * For example, a ConnectException with code 503 is not retryable. TrackingUrlCall passes 0, so
     * for it only the exception type counts.
     */
    fun isRetryableError(e: Throwable, code: Int): Boolean {
        return (e is UnknownHostException || e is ConnectException ||
                e is InterruptedIOException || e is TimeoutException) && code < 500
    }
}
