package com.velvovik.mediation.core;

/**
 * What an adapter returns for a load; see MediationAdLoaderWork and MediationAdLoaderUI for
 * loaders that the core starts itself.
 */
public interface MediationAdLoader {
}
