/*
 * Listener given an ad's content info on impression; usable as lambda.
 */
package com.velvovik.sdk

fun interface OnAdImpressionListener {
    fun onAdImpression(ad: AdContentInfo)
}
