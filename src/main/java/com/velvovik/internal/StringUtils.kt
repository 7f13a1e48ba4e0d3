package com.velvovik.internal

internal object StringUtils {

    /**
     * A builder holding the text followed by the separator, ready for more to be appended.
     */
    fun newBuilder(text: String, separator: Char): StringBuilder {
        // The extra 64 chars of capacity leave room for the parts appended later.
        return StringBuilder(text.length + 64).append(text).append(separator)
    }
}
