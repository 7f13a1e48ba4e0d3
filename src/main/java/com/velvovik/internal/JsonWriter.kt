package com.velvovik.internal

import org.json.JSONArray
import org.json.JSONObject

import java.util.Locale

/**
 * Streaming JSON builder that appends to [buffer]. Scope codes are Gson's: 1/2 empty/non-empty
 * array, 3/5 empty/non-empty object, 4 a name waiting for its value, 6/7 empty/non-empty
 * document. An object must be opened before the first name is written.
 */
internal class JsonWriter {

    val buffer = StringBuilder()

    private var stack = IntArray(16)
    /**
     * Slot 0 is the document scope, so the stack is never empty while writing.
     */
    private var stackSize = 1

    init {
        stack[0] = 6
    }

    fun open(emptyScope: Int, bracket: String): JsonWriter {
        beforeValue()
        // The stack doubles when full, so nesting is not limited to 16 levels.
        if (stackSize == stack.size) stack = stack.copyOf(stackSize * 2)
        stack[stackSize++] = emptyScope
        buffer.append(bracket)
        return this
    }

    fun close(emptyScope: Int, nonEmptyScope: Int, bracket: String): JsonWriter {
        val context = stack[stackSize - 1]
        // Only a matching scope closes. A pending name (4) or the wrong bracket kind throws.
        if (context != nonEmptyScope && context != emptyScope) {
            throw IllegalStateException("Nesting problem.")
        }
        stackSize--
        buffer.append(bracket)
        return this
    }

    fun name(name: String): JsonWriter {
        val context = stack[stackSize - 1]
        if (context == 5) {
            buffer.append(',')
        } else if (context != 3) {
            throw IllegalStateException("Nesting problem.")
        }
        // Scope 4 holds until the value is written, and beforeValue then sets 5.
        stack[stackSize - 1] = 4
        string(name)
        buffer.append(':')
        return this
    }

    /**
     * Strings are written escaped; numbers, booleans and org.json values as JSON; anything else as
     * the string of its toString().
     */
    fun value(value: Any?): JsonWriter {
        beforeValue()
        when (value) {
            null -> buffer.append("null")
            is String -> string(value)
            is Number, is Boolean, is JSONObject, is JSONArray -> buffer.append(value.toString())
            else -> string(value.toString())
        }
        return this
    }

    /**
     * Writes a whole one-element array, so nothing is left open.
     */
    fun openArray(value: Int): JsonWriter {
        return open(1, "[").value(value).close(1, 2, "]")
    }

    private fun beforeValue() {
        when (stack[stackSize - 1]) {
            6 -> stack[stackSize - 1] = 7
            1 -> stack[stackSize - 1] = 2
            // A later array element is preceded by a comma, and the scope stays 2.
            2 -> buffer.append(',')
            4 -> stack[stackSize - 1] = 5
            else -> throw IllegalStateException("Nesting problem.")
        }
    }

    private fun string(value: String) {
        buffer.append('"')
        for (c in value) {
            when (c) {
                '"' -> buffer.append("\\\"")
                '\\' -> buffer.append("\\\\")
                '\n' -> buffer.append("\\n")
                '\r' -> buffer.append("\\r")
                '\t' -> buffer.append("\\t")
                '\b' -> buffer.append("\\b")
                '\u000c' -> buffer.append("\\f")
                // Line and paragraph separators end a line in JavaScript
                '\u2028', '\u2029' -> buffer.append(String.format(Locale.ROOT, "\\u%04x", c.code))
                else -> if (c < ' ') {
                    buffer.append(String.format(Locale.ROOT, "\\u%04x", c.code))
                } else {
                    buffer.append(c)
                }
            }
        }
        buffer.append('"')
    }
}
