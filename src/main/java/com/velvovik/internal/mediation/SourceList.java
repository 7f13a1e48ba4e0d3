/*
 * Extends a source container with indexed access, appending, replacing and a size for its
 * mediation request units.
 */
package com.velvovik.internal.mediation;

public interface SourceList extends SourceContainer {

    MediationRequestUnit getSourceAt(int index);

    void addSource(MediationRequestUnit unit);

    void replaceSource(MediationRequestUnit oldUnit,
                       MediationRequestUnit newUnit);

    int getSize();

}
