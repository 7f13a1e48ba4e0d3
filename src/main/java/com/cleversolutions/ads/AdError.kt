package com.cleversolutions.ads

/**
 * An ad error: a code from AdErrorCode and a message. The constants below are shared instances, so
 * callers may compare them by identity; EXPIRED has the code of NOT_READY but is its own instance.
 */
open class AdError(val code: Int, message: String?) {

    /**
     * When no message is given, the default text of the code is used.
     */
    val message: String = message ?: defaultMessage(code)

    /**
     * With a code only, the message is the code's default text. For example, AdError(3).message is
     * "No fill".
     */
    constructor(code: Int) : this(code, null)

    /**
     * With a message only, the code is 0, the internal error.
     */
    constructor(message: String?) : this(0, message)

    override fun toString(): String = "$message (code $code)"

    companion object {
        @JvmField
        val NOT_READY = AdError(1)

        @JvmField
        val NO_FILL = AdError(3)

        @JvmField
        val NOT_INITIALIZED = AdError(7)

        @JvmField
        val TIMEOUT = AdError(8)

        @JvmField
        val NO_CONNECTION = AdError(9)

        /**
         * Equality is not overridden, so this is unequal to NOT_READY by identity although both
         * have code 1.
         */
        @JvmField
        val EXPIRED = AdError(1, "Ad expired")

        /**
         * Codes 4 and 5 have no text here and fall to the last branch. For example, code 5 gives
         * "Error code 5".
         */
        private fun defaultMessage(code: Int): String = when (code) {
            0 -> "Internal error"
            1 -> "Ad not ready"
            2 -> "Ad load rejected"
            3 -> "No fill"
            6 -> "Reached cap of impressions"
            7 -> "Not initialized"
            8 -> "Timeout"
            9 -> "No internet connection"
            10 -> "Invalid configuration"
            11 -> "Interval between impressions has not passed"
            12 -> "Another ad is already displayed"
            13 -> "App is not in foreground"
            else -> "Error code $code"
        }
    }
}
