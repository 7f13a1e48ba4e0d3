/*
 * Declares a debug unit that exposes a main mediation source and lets callers set the active one.
 */
package com.velvovik.internal.mediation;

import com.velvovik.mediation.DebugUnit;

public interface SourceContainer extends DebugUnit {

    MediationRequestUnit getMainSource();

    void setActiveSource(MediationRequestUnit unit, boolean setAutoreload);

}
