/*
 * Repeats a request once when the first attempt fails with a transient connection error,
 * recognised by exception type or by a case-sensitive substring of its message. The second attempt
 * is not guarded, so its failure reaches the caller, and any other error is rethrown unchanged.
 */
package com.velvovik.internal.http

import java.io.EOFException
import java.net.SocketException

import javax.net.ssl.SSLException

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.StreamResetException

class ConnectionResetInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: Throwable) {
            // Each branch repeats the same request. For example, a SocketException whose message
            // lacks "Connection reset" falls through to the rethrow.
            when {
                e is EOFException || e.cause is EOFException -> {
                    chain.proceed(chain.request())
                }
                e is SocketException && e.message?.contains("Connection reset") == true -> {
                    chain.proceed(chain.request())
                }
                e is StreamResetException && e.message?.contains("REFUSED_STREAM") == true -> {
                    chain.proceed(chain.request())
                }
                // For ConnectionShutdownException
                e is ConnectionShutdownException -> {
                    chain.proceed(chain.request())
                }
                // For SSL exceptions with connection reset
                e is SSLException && e.message?.contains("Connection reset by peer") == true -> {
                    chain.proceed(chain.request())
                }
                else -> throw e
            }
        }
    }
}
