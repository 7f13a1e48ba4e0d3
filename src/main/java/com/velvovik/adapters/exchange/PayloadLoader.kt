package com.velvovik.adapters.exchange

/**
 * An exchange ad that loads from a bid payload: ready markup, or a JSON payload to parse.
 */
interface PayloadLoader {
    fun loadAd(markup: String)

    /**
     * The adm here is a JSON payload to parse, not ready markup.
     */
    fun loadFromSignal(adm: String)
}
