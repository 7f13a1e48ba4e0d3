package com.velvovik.internal.content;

import com.velvovik.internal.mediation.MediationSource;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.sdk.AdFormat;

/**
 * Read-only view of one loaded ad unit, exposing its price, source network, format and placement
 * for reporting.
 */
public interface AdUnitInfo extends DebugUnit {

    double getCpm();

    int getRevenuePrecision();

    String getCreativeId();

    String getUnitLabel();

    String getSourceUnitId();

    String getPlacement();

    MediationSource getSource();

    AdFormat getFormat();

    double getRevenue();

    String getSourceName();

    String getIdentifier();

}
