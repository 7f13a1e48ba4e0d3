package com.velvovik.internal.content

import com.velvovik.internal.main.RemoteData
import com.velvovik.internal.mediation.NetworkMediationInfo

/**
 * Yields, in list order, the networks whose source id matches sourceId and that have a positive
 * frequency at their index in at least one frequency row.
 */
internal class AdUnitIterator(
    val container: RemoteData?,
    val sourceId: Int
) : Iterator<NetworkMediationInfo> {

    var nextUnit: NetworkMediationInfo? = null
    var index = 0

    init {
        advance()
    }

    override fun hasNext(): Boolean {
        return nextUnit != null
    }

    override fun next(): NetworkMediationInfo {
        // Throws when called after hasNext returned false.
        val unit = nextUnit!!
        advance()
        return unit
    }

    fun advance() {
        nextUnit = null
        val container = container ?: return
        while (index < container.sources.size) {
            // The index moves past each checked entry, so a network is never yielded twice.
            val i = index++
            val unit = container.sources[i]
            if (unit.source.id != sourceId) continue
            // A missing row or a row shorter than i counts as 0 and does not make the unit
            // eligible.
            if (container.frequencies.any { (it?.getOrNull(i) ?: 0f) > 0f }) {
                nextUnit = unit
                return
            }
        }
    }
}
