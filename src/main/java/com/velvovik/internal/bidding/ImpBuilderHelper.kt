package com.velvovik.internal.bidding

import com.velvovik.internal.JsonWriter

internal object ImpBuilderHelper {

    /**
     * Writes two name/value pairs into the object that is open in the writer.
     */
    fun putKeyValues(w: JsonWriter, k1: String, v1: Int, k2: String, v2: Int) {
        // The writer must have an object open; inside an array name() throws.
        w.name(k1).value(v1)
        w.name(k2).value(v2)
    }
}
