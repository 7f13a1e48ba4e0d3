/*
 * Mediation parameters that carry a fixed unit label and a mutable mediation name.
 */
package com.velvovik.internal.content

internal class MediationUnitInfo(label: String, var mediationName: String) :
    BaseMediationParameters() {

    override val unitLabel: String = label

}
