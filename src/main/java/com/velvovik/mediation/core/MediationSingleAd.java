package com.velvovik.mediation.core;

/**
 * An ad backed by the one instance the network allows, which must be destroyed before the unit
 * loads again.
 */
public interface MediationSingleAd extends MediationAd {

    /**
     * True while this ad holds the one instance the network allows.
     */
    boolean isInstanceInUse();
}
