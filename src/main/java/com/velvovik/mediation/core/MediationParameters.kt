package com.velvovik.mediation.core

/**
 * Named parameters of a unit or request. Keys are not case sensitive.
 */
interface MediationParameters {
    /**
     * Lookups ignore case, so two keys that differ only in case name the same parameter.
     */
    val parameterKeys: Set<String>

    fun getParameter(key: String): Any?

    fun getStrParameter(key: String): String?

    /**
     * Numbers given as text are parsed; a missing or unreadable value gives defaultValue.
     */
    fun getIntParameter(key: String, defaultValue: Int): Int

    /**
     * Same parsing and default rules as getIntParameter.
     */
    fun getLongParameter(key: String, defaultValue: Long): Long

    /**
     * A null value removes the key.
     */
    fun setParameter(key: String, value: Any?)

    /**
     * True for units whose label starts or ends with "Core".
     */
    val isCoreUnit: Boolean

    val unitLabel: String
}
