package com.velvovik.mediation.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Reasons sent in auction notices; only WON marks a win, all others describe a loss.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AuctionNoticeReason {
    /**
     * Zero is the only win code.
     */
    int WON = 0;
    int INTERNAL_ERROR = 1; //Internal error
    int IMPRESSION_EXPIRED = 2; //The impression being bid on was no longer valid
    int INVALID_BID_RESPONSE = 3; //Bid response was invalid
    int INVALID_DEAL_ID = 4; //The deal id was missing or invalid
    int INVALID_AUCTION_ID = 5; //Invalid auction id returned to the exchange
    int INVALID_ADVERTISER_DOMAIN = 6; //Invalid advertiser domain
    int MISSING_MARKUP = 7;
    int MISSING_CREATIVE_ID = 8; //No Creative Id for this ad
    int MISSING_BID_PRICE = 9; //No bid price for this ad
    int MISSING_MINIMUM_DATA = 10; //Missing minimum required data
    /**
     * Codes from 100 are losing bids and codes from 200 are creative problems.
     */
    int BELOW_AUCTION_FLOOR = 100;
    int BELOW_DEAL_FLOOR = 101;
    int NOT_HIGHEST_BIDDER = 102;
    /**
     * Lost to a waterfall ad rather than to another bid.
     */
    int NOT_HIGHER_THAN_WATERFALL = 103;
    int BUYER_SEAT_BLOCKED = 104; //Buyer ID was blocked in the exchange
    int CREATIVE_ERROR_GENERAL = 200;
    int CREATIVE_SIZE_NOT_ALLOWED = 203;
    int INCORRECT_CREATIVE_FORMAT = 204;
}
