package com.velvovik.mediation.core;

/**
 * A bid won or lost in an auction; its ad content is loaded only after the bid wins.
 */
public interface MediationAdBid extends MediationAd {

    /**
     * Known as soon as the bid exists, before any content is loaded after a win.
     */
    String getBidResponse();

    /**
     * Win notice: loads the content of the bid through the request, cleared at the price given by
     * the winner source.
     */
    void loadAdContent(MediationAdContentRequest request, double price, int winSourceId);

    /**
     * @param reason one of the AuctionNoticeReason values
     */
    void noticeLoss(int reason, double price, int winnerSourceId);
}
