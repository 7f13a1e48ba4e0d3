/*
 * Forwards events to a handler held only weakly, so this wrapper does not keep the handler alive,
 * and events that arrive after it is collected are dropped.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.api.MediationInternalEventHandler
import com.velvovik.mediation.api.MediationInternalEventUnit
import java.lang.ref.WeakReference

internal class WeakEventHandler(handler: MediationInternalEventHandler) : MediationInternalEventHandler {

    private val handlerRef = WeakReference(handler)

    override fun onEvent(unit: MediationInternalEventUnit, status: Int) {
        handlerRef.get()?.onEvent(unit, status)
    }
}
