/*
 * Keeps the shared MediationSource.sources list, indexed by slot, and applies SDK-wide changes to
 * the adapters in it. configure resolves each JSON entry to a source through convertLegacyId and
 * getOrCreateSource, which may grow the list through registerSource, then merges the entry into
 * that adapter's config params. disableByNames and disableExcept swap adapters for
 * InvalidMediationAdapter, and encodeActiveSources reports usable sources as a hex bit mask.
 * getOrCreateSource and the disable calls hold MediationSource.lock, while the mute and privacy
 * updates are posted to CASHandler and read the list without it.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.JsonMapper
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import org.json.JSONArray
import java.util.Locale

internal object AdapterRegistry {

    /**
     * Maps an old "id" value to a current source code by a fixed table; values outside the table
     * return unchanged, so 12 stays 12, and both 32 and 33 become 0.
     */
    fun convertLegacyId(value: Int): Int {
        return when (value) {
            0 -> 2
            1 -> 9
            2 -> 11
            3 -> 7
            4 -> 8
            5 -> 13
            6 -> 16
            7 -> 45
            8 -> 49
            9 -> 10
            10 -> 4
            11 -> 32
            13 -> 17
            14 -> 18
            15 -> 19
            16 -> 47
            18 -> 6
            19 -> 38
            20 -> 50
            21 -> 44
            23 -> 28
            24 -> 30
            25 -> 52
            26 -> 57
            27 -> 62
            28 -> 70
            29 -> 65
            30 -> 33
            31 -> 23
            32, 33 -> 0
            else -> value
        }
    }

    /**
     * Skips empty slots, sources without an adapter and adapters not yet initialized; a throw from
     * one adapter is logged as a warning and the remaining adapters are still updated.
     */
    fun applyMuteSounds(mute: Boolean) {
        for (it in MediationSource.sources) {
            it?.let { source ->
                val adapter = source.adapter
                if (adapter != null) try {
                    if (adapter.isInitialized)
                        adapter.onMuteAdSoundsChanged(mute)
                } catch (e: Throwable) {
                    adapter.debug(
                        "Update mute sounds failed " + Log.getStackTraceString(e),
                        Log.WARN
                    )
                }
            }
        }
    }

    fun getAdSource(id: Int): MediationSource {
        return MediationSource.sources.getOrNull(id) ?: MediationSource.empty
    }

    /**
     * Stores the new source at slot index, replacing any source already there; sourceId becomes
     * its id and need not equal index.
     */
    fun registerSource(
        sourceId: Int,
        index: Int,
        name: String,
        clsName: String?,
        nativeClsName: String?
    ): MediationSource {
        val selection = MediationSource.sources

        // Pads with null slots until index exists: with size 3 and index 5, nulls are added at 3,
        // 4 and 5, then slot 5 is set.
        var i = selection.size
        if (i <= index) {
            selection.ensureCapacity(index + 1)
            while (i <= index) {
                selection.add(null)
                i++
            }
        }
        val source = MediationSource(
            index, name, clsName, nativeClsName, sourceId
        )
        selection[index] = source
        return source
    }

    /**
     * Some ids return MediationSource.empty outright, and 67 and 68 reuse the sources at slots 11
     * and 57; other ids are looked up and created under the lock, so two callers cannot fill one
     * slot twice.
     */
    fun getOrCreateSource(sourceId: Int, suggestName: String?): MediationSource {
        when (sourceId) {
            14, 44, 53 -> return MediationSource.empty
            29, 77 -> return MediationSource.empty
            67 -> return getAdSource(11)
            68 -> return getAdSource(57)
        }
        synchronized(MediationSource.lock) {
            val selection = MediationSource.sources
            return selection.getOrNull(sourceId) ?: run {
                val name = suggestName
                if (name == null) {
                    Services.debug(
                        "Invalid ad source configuration found " + Log.getStackTraceString(Error()),
                        Log.ERROR
                    )
                    return MediationSource.empty
                }
                if (name == MediationSource.CUSTOM.name) {
                    // A custom entry with an id below 1 is appended at the list end; it keeps
                    // CUSTOM's id and shares CUSTOM's content until configure gives it its own.
                    val newIndex = if (sourceId < 1) {
                        selection.size
                    } else sourceId
                    return MediationSource.CUSTOM.let {
                        registerSource(it.id, newIndex, it.name, null, null)
                    }.also {
                        it.content = MediationSource.CUSTOM.content
                    }
                }
                // A source matching the name by casId or name is reused even if it sits at another
                // slot.
                val source = findSourceByName(name)
                if (source != null) return source

                // Ids below 1 are registered with both id and slot 1.
                val newId = if (sourceId < 1) 1 else sourceId
                return registerSource(
                    newId,
                    newId,
                    name,
                    null,
                    "0.0.0"
                )
            }
        }
    }

    /**
     * Returns the first match in slot order; it takes no lock, and getOrCreateSource and
     * disableByNames call it while holding MediationSource.lock.
     */
    fun findSourceByName(casOrName: String): MediationSource? {
        val size = MediationSource.sources.size
        for (i in 0 until size) {
            val source = MediationSource.sources[i]
            if (source != null && (source.casId == casOrName || source.name == casOrName)) {
                return source
            }
        }
        return null
    }

    private fun byteToHex(byte: Byte): CharSequence {
        return String.format("%02x", byte)
    }

    /**
     * Sets bit id % 8 of byte id / 8 for each source that has an adapter class and reports
     * isSupported, with the byte count rounded up, and writes each byte as two lowercase hex
     * digits: with 10 slots and only id 9 usable, the result is "0002".
     */
    fun encodeActiveSources(): String {
        val sources = MediationSource.sources
        val requestableBytes = ByteArray((sources.size + 7) / 8)

        for (source in sources) {
            if (source != null
                && source.adapterClass != null
                && source.isSupported()
            ) {
                val sourceId = source.id
                requestableBytes[sourceId / 8] = (requestableBytes[sourceId / 8].toInt()
                        or (1 shl (sourceId % 8))).toByte()
            }
        }
        return requestableBytes.joinToString("") {
            byteToHex(it)
        }
    }

    fun disableByNames(names: List<String>, disabledBy: String) {
        synchronized(MediationSource.lock) {
            var index = 0
            while (index < names.size) {
                val name = names[index++]
                val source = findSourceByName(name) ?: continue
                Services.debug("${source.name} Adapter disabled by $disabledBy", Log.DEBUG)
                source.adapter = InvalidMediationAdapter
            }
        }
    }

    /**
     * An empty set disables every registered source.
     */
    fun disableExcept(names: Set<String>, disabledBy: String) {
        synchronized(MediationSource.lock) {
            for (source in MediationSource.sources) {
                if (source == null) continue
                val casId = source.casId
                if (!((casId != null && names.contains(casId))
                    || names.contains(source.name))
                ) {
                    Services.debug("${source.name} Adapter disabled by $disabledBy", Log.DEBUG)
                    source.adapter = InvalidMediationAdapter
                }
            }
        }
    }

    /**
     * Params are cleared first, so a source left out of the new array keeps no old settings; a
     * null array only clears.
     */
    fun configure(array: JSONArray?) {
        synchronized(MediationSource.lock) {
            for (source in MediationSource.sources) {
                source?.content?.params = null
            }
        }
        if (array == null) return
        for (i in 0 until array.length()) {
            try {
                val configJson = array.optJSONObject(i) ?: continue

                // The legacy "id" field is read only when "code" is absent or negative.
                var sourceId = configJson.optInt("code", -1)
                if (sourceId < 0) {
                    sourceId = convertLegacyId(configJson.optInt("id", -1))
                }
                val name = configJson.opt("net")
                val source = getOrCreateSource(sourceId, name?.toString())
                if (source === MediationSource.empty) continue
                val adapter = source.getAdapter(false)
                if (adapter === InvalidMediationAdapter) continue
                // Sources sharing the default content get their own copy
                if (source.content === MediationSource.CUSTOM.content) {
                    source.content = NetworkAdapterContent(sourceId)
                }
                adapter.config.apply {
                    synchronized(lock) {
                        // Existing params are merged key by key with lowercased keys, overwriting
                        // equal keys; when there are none, the whole entry becomes the params map.
                        val params = this.params
                        if (params != null) {
                            val it = configJson.keys()
                            while (it.hasNext()) {
                                val key = it.next()
                                params[key.lowercase(Locale.ROOT)] = configJson.get(key)
                            }
                        } else {
                            this.params = JsonMapper.toMap(configJson)
                        }
                    }
                }
            } catch (e: Throwable) {
                // A failing entry is logged, and the remaining entries are still applied.
                ErrorLogger.logError(e, StringBuilder("Configure ad source "), Services, Log.ERROR)
            }
        }
    }

    /**
     * Gives the changed user privacy to every initialized adapter; a failing adapter only logs.
     */
    fun setUserPrivacyAsync() {
        CASHandler.post {
            for (source in MediationSource.sources) {
                val adapter = source?.adapter ?: continue
                try {
                    if (adapter.isInitialized) adapter.onUserPrivacyChanged(Services.privacy)
                } catch (e: Throwable) {
                    adapter.debug("Update user privacy failed " + Log.getStackTraceString(e), Log.WARN)
                }
            }
        }
    }

    fun setMuteSoundsAsync(mute: Boolean) {
        CASHandler.post {
            applyMuteSounds(mute)
        }
    }
}
