package com.velvovik.sdk

import androidx.annotation.IntDef

/**
 * Codes 4 and 5 are not used; the annotation lists only the values below, so lint flags any other
 * int.
 */
@IntDef(AdErrorCode.INTERNAL_ERROR, AdErrorCode.NOT_READY, AdErrorCode.REJECTED, AdErrorCode.NO_FILL,
    AdErrorCode.REACHED_CAP, AdErrorCode.NOT_INITIALIZED, AdErrorCode.TIMEOUT, AdErrorCode.NO_CONNECTION,
    AdErrorCode.CONFIGURATION_ERROR, AdErrorCode.NOT_PASSED_INTERVAL, AdErrorCode.ALREADY_DISPLAYED,
    AdErrorCode.NOT_FOREGROUND)
/**
 * Source retention means the check exists only at compile time; at runtime these are plain ints.
 */
@Retention(value = AnnotationRetention.SOURCE)
annotation class AdErrorCode {

    companion object {
        /**
         * Returned when error occurred in our internal code.
         */
        const val INTERNAL_ERROR = 0

        /**
         * Some mediation source instance
         * is not ready for this type of ad.
         */
        const val NOT_READY = 1

        /**
         * Some mediation source instance
         * reject loading ad.
         */
        const val REJECTED = 2

        /**
         * All mediation sources do not return ad
         * due to insufficient advertising.
         */
        const val NO_FILL = 3

        /**
         * SDK reaches cap for number of impressions
         * and disables ad fetch.
         */
        const val REACHED_CAP = 6

        /**
         * SDK not initialized yet and will begin a
         * download advertising configuration.
         */
        const val NOT_INITIALIZED = 7

        /**
         * Error return if remote configuration fetch timed out.
         */
        const val TIMEOUT = 8

        /**
         * Device not connected to the network
         * or blocked network access to someones domains.
         */
        const val NO_CONNECTION = 9

        /**
         * Error returned when an SDK configuration
         * error is detected.
         */
        const val CONFIGURATION_ERROR = 10

        /**
         * Error returned when try to loading ad
         * and previous ad has not passed the minimum interval
         * between ad shows.
         */
        const val NOT_PASSED_INTERVAL = 11

        /**
         * Error returned when try to showing ad
         * and previous ad is already showing.
         */
        const val ALREADY_DISPLAYED = 12

        /**
         * Error returned when try to showing ad
         * and app not have focus window focus.
         */
        const val NOT_FOREGROUND = 13
    }
}
