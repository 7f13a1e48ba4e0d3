package com.velvovik.internal.content

import com.cleversolutions.ads.AdError

/**
 * An internal failure caused by an exception (code 0). Units that fail with it get the long
 * penalty, and it is logged at WARN.
 */
internal open class BidParseException(message: String, val cause: Throwable) :
    AdError(0, message) {

    /**
     * The cause is appended, so the log shows the exception along with the message.
     */
    override fun toString(): String = "${super.toString()}: $cause"
}
