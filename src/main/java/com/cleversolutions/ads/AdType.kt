package com.cleversolutions.ads

/**
 * The order of the constants is part of the flags: toFlag shifts by ordinal, so reordering them
 * changes every bit.
 */
enum class AdType {
    Banner,
    Interstitial,
    Rewarded,
    AppOpen,
    Native,
    None;

    /**
     * One bit per type (Banner 1, Interstitial 2, Rewarded 4, AppOpen 8, Native 16), the same bits
     * as AdFormat.bit; None has no bit.
     */
    fun toFlag(): Int = if (this == None) 0 else 1 shl ordinal
}
