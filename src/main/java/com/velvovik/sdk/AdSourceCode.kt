/*
 * Int codes naming ad sources, declared as a source-retained IntDef so lint flags arguments
 * outside the listed constants, while compiled code carries plain Ints with no runtime check.
 * Codes are sparse and not declared in numeric order, so they work as stable identifiers rather
 * than positions, and COUNT bounds them for array sizing.
 */
package com.velvovik.sdk

import androidx.annotation.IntDef

/**
 * COUNT is listed here too, so lint also accepts it wherever a source code is expected.
 */
@IntDef(
    AdSourceCode.UNKNOWN, AdSourceCode.CUSTOM, AdSourceCode.GOOGLE_ADS, AdSourceCode.INMOBI,
    AdSourceCode.SMAATO, AdSourceCode.CHARTBOOST, AdSourceCode.UNITY_ADS, AdSourceCode.LIFTOFF_MONETIZE,
    AdSourceCode.KIDOZ, AdSourceCode.AUDIENCE_NETWORK, AdSourceCode.APPLOVIN, AdSourceCode.YANGO_ADS,
    AdSourceCode.IRON_SOURCE, AdSourceCode.CROSS_PROMO, AdSourceCode.SUPER_AWESOME, AdSourceCode.BIGO,
    AdSourceCode.MINTEGRAL, AdSourceCode.PANGLE, AdSourceCode.DSP_EXCHANGE, AdSourceCode.DT_EXCHANGE,
    AdSourceCode.LAST_PAGE_AD, AdSourceCode.YSO_NETWORK, AdSourceCode.OGURY, AdSourceCode.CAS_EXCHANGE,
    AdSourceCode.PRADO, AdSourceCode.STARTIO, AdSourceCode.HYPRMX, AdSourceCode.DSP_IPPARK,
    AdSourceCode.MATICOO, AdSourceCode.VERVE, AdSourceCode.PUBMATIC, AdSourceCode.TALMEVEX,
    AdSourceCode.DISPLAYIO, AdSourceCode.BIDEASE, AdSourceCode.MOLOCO, AdSourceCode.BLUESEA, AdSourceCode.COUNT
)
@Retention(value = AnnotationRetention.SOURCE)
annotation class AdSourceCode {

    companion object {
        /**
         * Code when mediation SDK not recognized.
         */
        const val UNKNOWN = 0

        /**
         * Code for your own ad server placements.
         */
        const val CUSTOM = 1

        /**
         * Mobile Ads SDK Google AdMob and AdManager.
         */
        const val GOOGLE_ADS = 2

        const val INMOBI = 4

        const val SMAATO = 6

        const val CHARTBOOST = 7

        const val UNITY_ADS = 8

        const val LIFTOFF_MONETIZE = 9

        /**
         * Declared before AUDIENCE_NETWORK though its value is higher; only the numeric value
         * matters to anything indexed by code.
         */
        const val KIDOZ = 11

        /**
         * Audience Network from Facebook.
         */
        const val AUDIENCE_NETWORK = 10

        const val APPLOVIN = 13

        const val YANGO_ADS = 19

        const val IRON_SOURCE = 18

        const val CROSS_PROMO = 17

        const val SUPER_AWESOME = 16

        const val BIGO = 38

        const val MINTEGRAL = 28

        const val PANGLE = 30

        const val DSP_EXCHANGE = 33

        const val DT_EXCHANGE =32

        const val LAST_PAGE_AD = 23

        /**
         * YSONetwork
         */
        const val YSO_NETWORK = 52

        const val OGURY = 50

        const val CAS_EXCHANGE = 49

        /**
         * PradoNetwork
         */
        const val PRADO = 57

        /**
         * StartApp
         */
        const val STARTIO = 45

        const val HYPRMX = 47

        const val DSP_IPPARK = 61

        const val MATICOO = 62

        const val VERVE = 65

        const val PUBMATIC = 70

        const val TALMEVEX = 71

        const val DISPLAYIO = 73

        const val BIDEASE = 74

        const val MOLOCO = 76

        /**
         * BLUESEA holds the highest code, 78; COUNT at 79 is one above it, so an array of COUNT
         * slots has an index for every code from 0 to 78, including unused gaps such as 3 and 5.
         */
        const val BLUESEA = 78

        /**
         * Number of all codes including the unknown(0).
         */
        const val COUNT = 79
    }
}
