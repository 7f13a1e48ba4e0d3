package com.velvovik.internal.main

import android.util.Log
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.content.CasAdContent
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.BuildConfig
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * One analytics event. Callers write its fields into [writer] and run it; run sends the event
 * with its format and ad details as one JSON object.
 */
internal class AnalyticsTask(val casId: String, val event: Int) : Runnable {

    /**
     * Opened with "{" at level 3; run closes that level before parsing, so fields are written only
     * before run.
     */
    val writer = JsonWriter().apply { open(3, "{") }

    private var adFormat: AdFormat? = null
    private var adContent: CasAdContent? = null
    private var extras: JSONObject? = null

    fun setFormat(format: AdFormat) {
        adFormat = format
    }

    /**
     * Takes the format and ad details from the content; extras are added to the event as they are.
     */
    fun setContent(content: CasAdContent, extras: JSONObject?) {
        adFormat = content.format
        adContent = content
        this.extras = extras
    }

    override fun run() {
        try {
            // The object must be closed before parsing, or JSONObject rejects the buffer.
            writer.close(3, 5, "}")
            val body = JSONObject(writer.buffer.toString())
            // Put after the writer's fields, so these keys replace any written field of the same
            // name.
            body.put("event", event)
            body.put("cas_id", casId)
            body.put("sdk", BuildConfig.VERSION_NAME)
            Services.frameworkId?.let { body.put("framework", it) }
            body.put("time", System.currentTimeMillis())
            adFormat?.let { body.put("format", it.value) }
            adContent?.let {
                body.put("source_id", it.source.id)
                body.put("unit_id", it.unitId)
                body.put("label", it.unitLabel)
                // Thousandths of the CPM, as the request events write it.
                body.put("cost", (it.rawCpm * 1000.0).roundToInt())
                body.put("precision", it.revenuePrecision)
                body.put("placement", it.placement)
            }
            // Extras go in last and replace any key above, event and cas_id included.
            extras?.let {
                for (key in it.keys()) body.put(key, it.get(key))
            }
            // The SDK has no transport to the ad services, so the event is written to the debug log.
            Services.debug("Analytics $body", Log.VERBOSE)
        } catch (e: Throwable) {
            // Any failure, a malformed buffer included, is logged and the event is dropped; run
            // never throws.
            Services.debug("Analytics event $event " + Log.getStackTraceString(e), Log.ERROR)
        }
    }
}
