/*
 * Source-retained IntDef limiting revenue precision ints, as on AdContentInfo.revenuePrecision, to
 * the values 0 to 3, checked by lint only and not at runtime.
 */
package com.velvovik.sdk

import androidx.annotation.IntDef

@IntDef(
    AdRevenuePrecision.UNKNOWN, AdRevenuePrecision.PRECISE,
    AdRevenuePrecision.FLOOR, AdRevenuePrecision.ESTIMATED
)
@Retention(value = AnnotationRetention.SOURCE)
annotation class AdRevenuePrecision {

    companion object {
        const val UNKNOWN = 0

        const val PRECISE = 1

        const val FLOOR = 2

        const val ESTIMATED = 3
    }
}
