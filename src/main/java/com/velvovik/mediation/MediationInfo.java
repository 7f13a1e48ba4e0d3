package com.velvovik.mediation;

/**
 * Read-only description of one network unit of the mediation config.
 */
public interface MediationInfo {

    /**
     * The network name and the label, or the label alone for the main source.
     */
    String getIdentifier();

    String getLabel();

    int getLvl();

    String getNet();

    /**
     * The unit settings as the raw JSON text of the config.
     */
    String getSettings();
}
