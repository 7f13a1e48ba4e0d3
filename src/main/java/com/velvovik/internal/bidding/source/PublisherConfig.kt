package com.velvovik.internal.bidding.source

/**
 * The publisher id that KidozBidSource puts in its endpoint URL and in the app publisher object.
 */
internal object PublisherConfig {

    /**
     * Process-wide, so every request reads the same value. It is empty until set.
     */
    var publisherId: String = ""
}
