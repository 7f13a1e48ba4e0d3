/*
 * Logging helpers for any DebugUnit, all ending in Services.log; the checking overloads compare
 * the level with Services.minLogLevel first, and the inline lambda forms build the text only after
 * that check passes.
 */
@file:JvmName("DebugUnitKt")

package com.velvovik.mediation

import android.util.Log
import com.velvovik.internal.StringUtils
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationAd

inline fun DebugUnit.debug(lvl: Int = Log.DEBUG, message: () -> String) {
    if (isDebugLogEnabled(lvl)) debug(message(), lvl)
}

inline fun DebugUnit.debug(ad: MediationAd, lvl: Int = Log.DEBUG, message: () -> String) {
    if (isDebugLogEnabled(lvl)) {
        debug(ad.sourceName + ": " + message(), lvl)
    }
}

fun DebugUnit.debug(msg: String): Unit = debug(msg, Log.DEBUG)

/**
 * Writes with no level check; the gated overloads call this only after isDebugLogEnabled returns
 * true.
 */
fun DebugUnit.debug(msg: String, lvl: Int) {
    Services.log(lvl, this, msg)
}

fun DebugUnit.debug(msg: String, ad: MediationAd, lvl: Int = Log.DEBUG) {
    if (isDebugLogEnabled(lvl)) {
        debug(ad.sourceName + ": " + msg, lvl)
    }
}

fun DebugUnit.debug(msg: String, ad: MediationAd, tr: Throwable, lvl: Int = Log.ERROR) {
    if (isDebugLogEnabled(lvl)) {
        val builder = StringUtils.newBuilder(ad.sourceName + ": " + msg, ' ')
        builder.append(Log.getStackTraceString(tr))
        debug(builder.toString(), lvl)
    }
}

/**
 * No level check here, so the stack trace text is built even when isDebugLogEnabled would return
 * false.
 */
fun DebugUnit.debug(msg: String, tr: Throwable, lvl: Int = Log.WARN) {
    debug("$msg ${Log.getStackTraceString(tr)}", lvl)
}

inline fun <T> DebugUnit.debugCatch(
    title: String,
    lvl: Int = Log.ERROR,
    body: () -> T
): T? {
    return try {
        body()
    } catch (e: AssertionError) {
        throw e
    } catch (e: Throwable) {
        debug(title, e, lvl)
        null
    }
}

fun DebugUnit?.getParentLogTag(ownTag: String): String {
    return StringBuilder(this?.logTag ?: "Unlinked")
        .append(" > ").append(ownTag).toString()
}

/**
 * With minLogLevel at Log.INFO (4), Log.DEBUG (3) is off and Log.WARN (5) is on.
 */
fun DebugUnit.isDebugLogEnabled(lvl: Int = Log.DEBUG): Boolean {
    return lvl >= Services.minLogLevel
}
