/*
 * Lists source-retained int identifiers for mediated ad networks, marked deprecated. The values
 * are not contiguous: 17 is unused, 18 to 20 and 28 to 30 are declared in reverse order, and after
 * 33 the list jumps to 73, 74, 76 and 78.
 */
package com.velvovik.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Identifiers of the mediated ad networks.
 */
@Deprecated
@Retention(value = RetentionPolicy.SOURCE)
public @interface AdSourceId {
    int GOOGLE_ADS = 0;
    int LIFTOFF_MONETIZE = 1;
    int KIDOZ = 2;
    int CHARTBOOST = 3;
    int UNITY_ADS = 4;
    int APPLOVIN = 5;
    int SUPER_AWESOME = 6;
    int STARTIO = 7;
    int CAS_EXCHANGE = 8;
    int AUDIENCE_NETWORK = 9;
    int INMOBI = 10;
    int DT_EXCHANGE = 11;
    int MYTARGET = 12;
    int CROSSPROMO = 13;
    int IRONSOURCE = 14;
    int YANGO_ADS = 15;
    int HYPRMX = 16;
    int OGURY = 20;
    int BIGO = 19;
    int SMAATO = 18;
    int MADEX = 21;
    int TALMEVEX = 22;
    int MINTEGRAL = 23;
    int PANGLE = 24;
    int YSO_NETWORK = 25;
    int PRADO = 26;
    int MATICOO = 27;
    int DSP_EXCHANGE = 30;
    int VERVE = 29;
    int PUBMATIC = 28;
    int LAST_PAGE_AD = 31;
    int CUSTOM = 32;
    /**
     * Higher identifiers follow UNKNOWN, so its value is neither a count nor an upper bound.
     */
    int UNKNOWN = 33;
    int DISPLAYIO = 73;
    int BIDEASE = 74;
    int MOLOCO = 76;
    int BLUESEA = 78;
}
