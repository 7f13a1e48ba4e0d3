/*
 * Describes a mediation ad loader that is also a debug unit. It exposes its work object, takes a
 * weak event handler as its callback, loads an ad for a network, format and controller, and can be
 * paused and resumed.
 */
package com.velvovik.internal.mediation.core;

import com.velvovik.internal.main.AdController;
import com.velvovik.internal.mediation.NetworkMediationInfo;
import com.velvovik.internal.mediation.WeakEventHandler;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.mediation.core.MediationAdLoaderWork;
import com.velvovik.sdk.AdFormat;

public interface MediationLoader extends MediationAdLoaderWork, DebugUnit {

    MediationAdLoaderWork getWork();

    void setCallback(WeakEventHandler handler);

    void loadAd2(NetworkMediationInfo owner, AdFormat format, AdController controller);

    void pause();

    void resume();

}
