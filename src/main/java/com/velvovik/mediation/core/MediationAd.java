package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdListener;

/**
 * A loaded ad as the mediation core sees it: its source, price and the listener of its events.
 */
public interface MediationAd {

    /**
     * May be null when the ad does not know its source.
     */
    String getSourceName();

    /**
     * One of the AdSourceCode values; 0 until the source is known.
     */
    int getSource();

    /**
     * Takes one of the AdSourceCode values; MediationAdBase derives the deprecated source id from
     * it.
     */
    void setSource(int source);

    /**
     * @deprecated The legacy AdSourceId of the source; use getSource.
     */
    @Deprecated
    int getSourceId();

    /**
     * @deprecated Use setSource.
     */
    @Deprecated
    void setSourceId(int sourceId);

    /**
     * Empty until set; the core fills it from the request that loaded the ad.
     */
    String getUnitId();

    void setUnitId(String unitId);

    /**
     * A negative value marks a back fill ad.
     */
    double getCostPerMille();

    /**
     * Negative values mark back fill ads, so a negative price is not the same as a zero bid.
     */
    void setCostPerMille(double costPerMille);

    /**
     * One of the AdRevenuePrecision values.
     */
    int getRevenuePrecision();

    void setRevenuePrecision(int revenuePrecision);

    String getCreativeId();

    void setCreativeId(String creativeId);

    MediationParameters getExtras();

    void setExtras(MediationParameters extras);

    /**
     * May be null; MediationAdBase drops the events of an ad without a listener.
     */
    MediationAdListener getListener();

    void setListener(MediationAdListener listener);

    boolean isExpired();

    void destroy();
}
