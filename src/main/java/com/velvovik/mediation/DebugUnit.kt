package com.velvovik.mediation

/**
 * Anything that writes to the SDK log; the tag names the writer in each line. The logging helpers
 * are the DebugUnit extensions in DebugUnitKt.kt.
 */
interface DebugUnit {
    /**
     * Prefixed to each line by Services.log as "tag: message".
     */
    val logTag: String
}
