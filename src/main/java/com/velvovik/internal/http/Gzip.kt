/*
 * Compresses a byte array into gzip bytes in memory.
 */
package com.velvovik.internal.http

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

internal fun ByteArray.gzip(): ByteArray {
    val out = ByteArrayOutputStream(size)
    // Closing through use writes the gzip trailer before toByteArray reads the output.
    GZIPOutputStream(out).use { it.write(this) }
    return out.toByteArray()
}
