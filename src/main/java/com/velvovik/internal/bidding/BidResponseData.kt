/*
 * Holds one parsed bid from an OpenRTB-style response and fills the ${...} macros in its notice
 * URLs or markup. replaceFieldMacros removes a field from bidObject, so the same field yields null
 * on a second call, and passes the field's text to replaceMacros. replaceMacros matches each
 * ${...} token with a regex and swaps in prices, ids or the loss reason; unknown tokens become
 * empty strings and are logged.
 */
package com.velvovik.internal.bidding

import android.util.Base64
import android.util.Log
import com.velvovik.internal.CASUtils
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import org.json.JSONObject
import kotlin.text.Charsets

internal class BidResponseData(
    val bidObject: JSONObject,
    val seatId: String,
    val bidId: String,
    val currency: String,
    val price: Double,
    val adm: String
) {
    fun replaceFieldMacros(
        field: String,
        resultPrice: Double,
        clearingPrice: Double,
        reason: String
    ): String? {
        // remove consumes the field; an absent or empty value gives null.
        val result = bidObject.remove(field)?.toString()
        if (result.isNullOrEmpty()) return null
        return replaceMacros(result, resultPrice, clearingPrice, reason)
    }

    fun replaceMacros(
        source: String,
        resultPrice: Double,
        clearingPrice: Double,
        reason: String
    ): String {
        // Prices below 0.0001 are sent as empty, and the B64 macro then stays empty too.
        val price = if (resultPrice < 0.0001) "" else CASUtils.formatDecimal(resultPrice)
        // AUCTION_MBR is clearingPrice divided by the bid's own price, so 1.0 over 2.0 gives 0.5,
        // and it is 1 when the bid price is below 0.00001; minimum-to-win macros send the clearing
        // price, or empty below 0.0001.
        return source.replace("\\$\\{[^}]*\\}".toRegex()) {
            when (it.value) {
                "\${AUCTION_LOSS}" ->
                    reason

                "\${AUCTION_PRICE}" ->
                    price

                "\${AUCTION_CURRENCY}" ->
                    "USD"

                "\${AUCTION_MBR}" ->
                    if (this.price < 0.00001) "1"
                    else CASUtils.formatDecimal(clearingPrice / this.price)

                "\${AUCTION_AD_ID}" ->
                    bidObject.optString("adid")

                "\${AUCTION_SEAT_ID}" ->
                    seatId

                "\${AUCTION_BID_ID}" ->
                    bidId

                "\${AUCTION_PRICE:B64}" -> {
                    if (price.isNotEmpty()) {
                        // Encodes the same decimal text used for AUCTION_PRICE, without line
                        // breaks.
                        Base64.encodeToString(price.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                    } else {
                        ""
                    }
                }

                "\${AUCTION_MINIMUM_BID_TO_WIN}",
                "\${OPENRTB_MIN_TO_WIN}",
                "\${AUCTION_BID_TO_WIN}",
                "\${AUCTION_MIN_TO_WIN}",
                "\${MIN_BID_TO_WIN}" ->
                    if (clearingPrice < 0.0001) "" else CASUtils.formatDecimal(clearingPrice)

                "\${AUCTION_ID}" ->
                    bidObject.optString("impid")

                "\${AUCTION_IMP_ID}" ->
                    bidObject.optString("impid")
                else -> {
                    // Unknown macros are logged at error level and removed from the output.
                    Services.debug("Not supported ORTB macro ${it.value}", Log.ERROR)
                    ""
                }
            }
        }
    }
}
