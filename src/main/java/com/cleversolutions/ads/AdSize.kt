package com.cleversolutions.ads

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.ViewGroup
import kotlin.math.roundToInt

/**
 * Size of a banner ad in dp.
 *
 * @property kind 0 - standard banner, 1 - leaderboard, 2 - medium rectangle; an adaptive size has
 * the kind of the fixed size closest to it.
 */
class AdSize internal constructor(
    val width: Int,
    val height: Int,
    val kind: Int,
    val isAdaptive: Boolean,
    val isInline: Boolean
) {

    /**
     * Pixels are rounded to the nearest whole pixel. For example, 50 dp at density 2.625 is 131.25
     * px, giving 131.
     */
    fun widthPixels(context: Context): Int = dpToPixels(width, context.resources.displayMetrics)

    fun heightPixels(context: Context): Int = dpToPixels(height, context.resources.displayMetrics)

    fun toPixels(context: Context): Point = Point(widthPixels(context), heightPixels(context))

    /**
     * Layout params of this size, in pixels of the device screen.
     */
    fun toLayoutParams(): ViewGroup.LayoutParams {
        // Uses the system display metrics rather than a context's, so no context is needed here.
        val metrics = Resources.getSystem().displayMetrics
        return ViewGroup.LayoutParams(dpToPixels(width, metrics), dpToPixels(height, metrics))
    }

    /**
     * Layout params of the fixed size of the same kind: standard banner, leaderboard or medium
     * rectangle.
     */
    fun toClosestLayoutParams(): ViewGroup.LayoutParams = when (kind) {
        // Adaptive and inline sizes fall to the fixed size of their kind. For example, an adaptive
        // 800x90 of kind 1 gives leaderboard params.
        1 -> LEADERBOARD
        2 -> MEDIUM_RECTANGLE
        else -> BANNER
    }.toLayoutParams()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is AdSize && width == other.width && height == other.height
                && kind == other.kind && isAdaptive == other.isAdaptive && isInline == other.isInline
    }

    /**
     * Leaves out isAdaptive and isInline. Sizes equal by equals still hash alike, and sizes that
     * differ only in those flags share a hash.
     */
    override fun hashCode(): Int = (width * 31 + height) * 31 + kind

    /**
     * A size that is both adaptive and inline prints as Adaptive.
     */
    override fun toString(): String = when {
        isAdaptive -> "Adaptive(${width}x$height)"
        isInline -> "Inline(${width}x$height)"
        else -> "(${width}x$height)"
    }

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50, 0, false, false)

        @JvmField
        val LEADERBOARD = AdSize(728, 90, 1, false, false)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250, 2, false, false)

        /**
         * Leaderboard on screens at least 728 dp wide, the standard banner otherwise.
         */
        @JvmStatic
        fun getSmartBanner(context: Context): AdSize {
            val metrics = context.resources.displayMetrics
            // Compares width in dp. For example, 1536 px at density 2 is 768 dp, giving
            // LEADERBOARD.
            return if (metrics.widthPixels / metrics.density >= 728) LEADERBOARD else BANNER
        }

        /**
         * Adaptive banner as wide as the screen; its height is 15% of the screen height, kept
         * between 50 and 90 dp.
         */
        @JvmStatic
        fun getAdaptiveBannerInScreen(context: Context): AdSize {
            val metrics = context.resources.displayMetrics
            // Truncated to whole dp. For example, 1080 px at density 2.625 is 411.4 dp, giving
            // 411.
            val width = (metrics.widthPixels / metrics.density).toInt()
            val screenHeight = metrics.heightPixels / metrics.density
            // For example, a 2340 px screen at density 2.625 is 891.4 dp; 15% is 133, which is
            // lowered to 90. A 300 dp screen gives 45, which is raised to 50.
            val height = (screenHeight * 0.15f).toInt().coerceIn(50, 90)
            // Kind 1 starts at 728 dp, the same threshold as getSmartBanner.
            return AdSize(width, height, if (width >= 728) 1 else 0, true, false)
        }

        private fun dpToPixels(dp: Int, metrics: DisplayMetrics): Int = (dp * metrics.density).roundToInt()
    }
}
