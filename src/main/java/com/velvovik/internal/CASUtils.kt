package com.velvovik.internal

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.base.CASEvent
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

internal object CASUtils {

    /**
     * Plain decimal text with up to 4 fraction digits and a '.' separator in every locale,
     * e.g. 1.25 gives "1.25" and 2.0 gives "2"; it also fills the ORTB price macros.
     */
    fun formatDecimal(value: Double): String {
        // Locale.ROOT symbols keep '.' as the separator. A new format is built per call because
        // DecimalFormat is not thread-safe.
        val format = DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.ROOT))
        // Halves round away from zero rather than to the even digit, which is the DecimalFormat
        // default.
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(value)
    }

    /**
     * Parses unit settings JSON into parameters with lower-case keys; blank text gives an empty
     * map. Invalid JSON throws.
     */
    fun parseJsonObject(json: String): HashMap<String, Any> {
        if (json.isBlank()) return HashMap()
        return JsonMapper.toMap(org.json.JSONObject(json))
    }

    /**
     * Logs a long body at VERBOSE in pieces that fit the system log line limit.
     */
    fun logChunked(logger: DebugUnit, title: String, body: String) {
        // Checked first, so the body is neither split nor joined into a message when VERBOSE is
        // off.
        if (!logger.isDebugLogEnabled(Log.VERBOSE)) return
        val chunkSize = 3000
        // This is ceiling division: 6001 chars give 3 pieces of 3000, 3000 and 1.
        val count = (body.length + chunkSize - 1) / chunkSize
        if (count <= 1) {
            logger.debug("$title: $body", Log.VERBOSE)
            return
        }
        for (i in 0 until count) {
            val end = minOf(body.length, (i + 1) * chunkSize)
            logger.debug("$title [${i + 1}/$count]: " + body.substring(i * chunkSize, end), Log.VERBOSE)
        }
    }

    /**
     * Null when the class is not linked in the build.
     */
    fun classForName(name: String): Class<*>? {
        return try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: LinkageError) {
            null
        }
    }

    /**
     * Takes all listeners out of the event and runs those that are Runnable tasks; other
     * listeners are only released.
     */
    fun dispatchEvents(event: CASEvent<*>) {
        drain(event)
    }

    private fun <T> drain(event: CASEvent<T>) {
        // The list is detached under the event lock, so each listener is taken only once. The
        // tasks run outside the lock.
        var node = synchronized(event) {
            val root = event.root
            event.root = null
            root
        }
        while (node != null) {
            (node.value as? Runnable)?.run()
            node = node.next
        }
    }

    fun removeViewFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
