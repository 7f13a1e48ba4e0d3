/*
 * Keeps a lazily filled, lock-guarded map of named values and reads them back as strings, ints,
 * longs or booleans. Every read, and every non-null write, first calls initParameters when the map
 * is still null, so subclasses fill it on first use. Keys are lowercased on get, set and remove,
 * which makes lookups case-insensitive.
 */
package com.velvovik.internal.content

import com.velvovik.mediation.core.MediationParameters

internal abstract class BaseMediationParameters : MediationParameters {
    var params: HashMap<String, Any>? = null
    val lock = Any()

    override val parameterKeys: Set<String>
        get() = synchronized(lock) {
            if (params == null) initParameters()
            params?.keys ?: setOf()
        }

    final override fun getStrParameter(key: String): String? {
        return getParameter(key)?.toString()
    }

    final override fun getIntParameter(key: String, defaultValue: Int): Int {
        // Numeric strings are parsed through Double, so "12.7" gives 12; unparsable strings and
        // values of other types give defaultValue.
        return when (val value = getParameter(key)) {
            is Int -> value
            is Number -> value.toInt()
            is String -> {
                try {
                    value.toDouble().toInt()
                } catch (e: NumberFormatException) {
                    defaultValue
                }
            }
            else -> defaultValue
        }
    }

    final override fun getLongParameter(key: String, defaultValue: Long): Long {
        return when (val value = getParameter(key)) {
            is Long -> value
            is Number -> value.toLong()
            is String -> {
                try {
                    value.toDouble().toLong()
                } catch (e: NumberFormatException) {
                    defaultValue
                }
            }
            else -> defaultValue
        }
    }

    override fun getParameter(key: String): Any? {
        synchronized(lock) {
            if (params == null) initParameters()
            return params?.get(key.lowercase())
        }
    }

    /**
     * A null value removes the key without calling initParameters, so nothing happens while the
     * map is still null; a non-null value creates the map if initParameters left it null.
     */
    final override fun setParameter(key: String, value: Any?) {
        val fixKey = key.lowercase()
        synchronized(lock) {
            if (value == null) {
                params?.remove(fixKey)
            } else {
                if (params == null) initParameters()
                if (params == null) params = HashMap()
                params?.put(fixKey, value)
            }
        }
    }

    final override val isCoreUnit: Boolean
        get() = unitLabel.startsWith("Core") || unitLabel.endsWith("Core")

    fun removeParameter(key: String): Any? {
        synchronized(lock) {
            return params?.remove(key.lowercase())
        }
    }

    fun getBooleanParameter(key: String): Boolean? {
        // -1 marks a missing or non-numeric value, so any negative value gives null; 0 gives
        // false, and any positive value gives true.
        val value = getIntParameter(key, -1)
        if (value < 0) return null
        return value != 0
    }

    open fun initParameters() {
    }
}
