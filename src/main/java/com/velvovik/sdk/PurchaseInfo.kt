package com.velvovik.sdk

import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.Services
import org.json.JSONObject

/**
 * Keeps informations about purchased product
 * and optional original receipts (JSON and signature SHA1) to validate.
 *
 * @param productId Product ID as purchased in store.
 * @param price Raw price as `Double` or `0` when unknown.
 * @param currency Purchase currency in [ISO 4217](https://en.wikipedia.org/wiki/ISO_4217#Active_codes)
 * @param quantity Number or units in purchase or `0` if unknown
 */
class PurchaseInfo(
    val productId: String,
    val price: Double,
    val currency: String,
    val quantity: Int
) {

    /**
     * Package product JSON received from purchase receipt
     * to validate user purchase.
     * The package product JSON received from the purchase receipt.
     * Note: Use only for validation in original receipt.
     * Cations: In best practice, this value should be cleared.
     */
    var json: String? = null
        /**
         * Only setValidation, setSubsValidation and the copy constructor change this value.
         */
        private set

    /**
     * The package signature SHA1 received from the purchase receipt
     * to validate user purchase.
     * Note: Use only for validation in original receipt.
     * Cations: In best practice, this value should be cleared.
     */
    var signature: String? = null
        /**
         * Depending on the provider, this holds the Google signature, the Amazon receiptId or the
         * Xsolla orderId.
         */
        private set

    /**
     * The purchase user userId or `null` if not exist or not validated
     */
    var userId: String? = null
        private set

    /**
     * The subscription token for User or `null` if not exist
     */
    var subscriptionToken: String? = null
        private set

    /**
     * The subscription time for User or `-1` if not exist
     */
    var subscriptionTime: Long = -1
        /**
         * Stays -1 until setSubsValidation runs; after that it is never negative.
         */
        private set

    /**
     * The purchase provider for the api validation.
     */
    var provider: String = PROVIDER_GOOGLE_BILLING

    /**
     * The results of these checks are not kept, so no product id or currency is ever rejected.
     */
    init {
        // Leftover checks of product id and currency format; their results are ignored.
        productId.length
        if (currency.length == 3) {
            var i = 0
            while (i < currency.length && currency[i].isLetter()) {
                i++
            }
        }
    }

    /**
     * Copy all properties from another and dont make validation.
     * @param other donor of copying data.
     */
    constructor(other: PurchaseInfo) : this(
        other.productId,
        other.price,
        other.currency,
        other.quantity
    ) {
        // Copies the validation fields as well, so the copy keeps the provider and receipt data of
        // the source.
        json = other.json
        signature = other.signature
        userId = other.userId
        subscriptionToken = other.subscriptionToken
        subscriptionTime = other.subscriptionTime
        provider = other.provider
    }

    /**
     * Make one shot purchase validation with data from Amazon Appstore.
     * @param receipt The JSON with fields `receiptId` and `userId` from Amazon Store.
     * @return this purchase info with parameters for validation
     */
    fun setAmazonValidation(receipt: String): PurchaseInfo {
        // On malformed JSON or a missing receiptId, the error is logged and this object is
        // returned unchanged.
        try {
            val json = JSONObject(receipt)
            val receiptId = json.getString("receiptId")
            // userId is optional; opt returns null when it is absent, and any other type is turned
            // into a string.
            val userId = json.opt("userId")
            return setAmazonValidation(receiptId, userId?.toString())
        } catch (e: Throwable) {
            ErrorLogger.logError(e, StringBuilder("Purchase Amazon validation failed "), Services, 5)
        }
        return this
    }

    /**
     * Make one shot purchase validation with data from Amazon Appstore.
     * @param receiptId The receiptId data object from Amazon Store.
     * @param userId The userId data object from Amazon Store. Optional.
     * @return this purchase info with parameters for validation
     */
    fun setAmazonValidation(receiptId: String, userId: String?): PurchaseInfo {
        // Replaces any earlier provider. The receiptId goes into signature, and json is left as it
        // was.
        provider = PROVIDER_AMAZON_APPSTORE
        signature = receiptId
        this.userId = userId
        return this
    }

    /**
     * Calls when you want to make validation for subscription.
     * To make a subscription purchase, specify the `com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams`
     * @param originalJson package product JSON received from purchase receipt to validate user purchase
     * @param signature package signature SHA1 received from purchase receipt to validate user purchase
     * @param purchaseToken The value of the token that uniquely identifies the purchase for which the subscription is being updated
     * @param purchaseTime The timestamp by which the subscription is to be replaced in `System.currentTimeMillis()` format.
     * @return this purchase info with parameters for validation
     */
    fun setSubsValidation(
        originalJson: String?, signature: String?,
        purchaseToken: String?, purchaseTime: Long
    ): PurchaseInfo {
        // Empty strings are stored as null, so the token and receipt fields are either null or
        // non-empty.
        setValidation(originalJson, signature)
        subscriptionToken = if (purchaseToken.isNullOrEmpty()) null else purchaseToken
        // Negative times are clamped to 0, so -1 marks only the case where this was never called.
        subscriptionTime = purchaseTime.coerceAtLeast(0L)
        return this
    }

    /**
     * Calls when you are ready to confirm this purchase.
     * @param originalJson package product JSON received from purchase receipt to validate user purchase
     * @param signature package signature SHA1 received from purchase receipt to validate user purchase
     */
    fun setValidation(originalJson: String?, signature: String?) {
        // The provider is left unchanged, so a purchase that was not switched stays on Google
        // Billing.
        this.json = if (originalJson.isNullOrEmpty()) null else originalJson
        this.signature = if (signature.isNullOrEmpty()) null else signature
    }

    /**
     * Make one shot purchase validation thought server-2-server callback with [Xsolla Pay Stations](https://xsolla.com/payments/paystations-booster).
     * You can set a unique id and calls it through by server-2-server callback to make purchase validation after payment is complete.
     * @param orderId The order Id unique value as order_id to validate some order by server-2-server callback
     * @param userId The userId value use for scoping one purchase. Or set null for any user.
     * @return this purchase info with parameters for validation
     */
    fun setXsollaValidation(orderId: String, userId: String?): PurchaseInfo {
        // The orderId goes into signature. A null userId means the purchase is not tied to one
        // user.
        provider = PROVIDER_XSOLLA
        signature = orderId
        this.userId = userId
        return this
    }

    /**
     * These strings identify the validation provider in the purchase data.
     */
    companion object {
        /**
         * The provider for [Google Play Billing](https://developer.android.com/google/play/billing.html)
         */
        const val PROVIDER_GOOGLE_BILLING = "google"

        /**
         * The provider for [Amazon Appstore](https://developer.amazon.com/public/solutions/in-app-receipt-transaction-verification/)
         */
        const val PROVIDER_AMAZON_APPSTORE = "amazon"

        /**
         * The provider for [Xsolla Pay Station](https://xsolla.com/payments/paystations-booster)
         */
        const val PROVIDER_XSOLLA = "xsolla"
    }
}
