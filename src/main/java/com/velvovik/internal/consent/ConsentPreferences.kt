/*
 * Copies IAB consent keys from SharedPreferences into fields as they change and asks
 * AdapterRegistry to push updated privacy settings. A null key, which signals cleared preferences,
 * resets most fields. gdprConsent derives a yes or no from the GPP string and its section ids,
 * caching any found answer. When those give nothing, it falls back to the third character of the
 * US Privacy string. The companion maps CMP ids to labels and logs values only in debug mode.
 */
package com.velvovik.internal.consent

import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug

internal class ConsentPreferences : SharedPreferences.OnSharedPreferenceChangeListener {
    var purposeConsents: String? = null
    var purposeLegitInterests: String? = null
    var tcString: String? = null
    var usPrivacyString: String? = null
    var policyVersion: Int = 0
    var cmpSdkVersion: Int = 0
    var cmpSdkId: Int = 0
    /**
     * Null when the key is missing or negative, and true only for the value 1.
     */
    var gdprApplies: Boolean? = null
    var gppString: String? = null
    var sectionIds: IntArray? = null
    /**
     * Cleared only when the GPP string key changes; the null-key reset and a change of section ids
     * leave it as is.
     */
    var cachedGdprConsent: Boolean? = null

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == null) {
            policyVersion = 0
            cmpSdkVersion = 0
            cmpSdkId = 0
            purposeConsents = null
            purposeLegitInterests = null
            gdprApplies = null
            tcString = null
            usPrivacyString = null
            AdapterRegistry.setUserPrivacyAsync()
            return
        }
        // Keys without the prefix trigger no adapter update; unlisted IAB keys still trigger one.
        if (!key.startsWith("IAB")) return

        when (key) {
            "IABTCF_gdprApplies" -> {
                val value = sharedPreferences.getInt(key, -1)
                gdprApplies = if (value < 0) null else value == 1
                logPreference(key, gdprApplies)
            }
            "IABTCF_TCString" -> {
                tcString = sharedPreferences.getString(key, null)
                logPreference(key, tcString)
            }
            "IABUSPrivacy_String" -> {
                usPrivacyString = sharedPreferences.getString(key, null)
                logPreference(key, usPrivacyString)
            }
            "IABTCF_PolicyVersion" -> {
                policyVersion = sharedPreferences.getInt(key, 0)
                logPreference(key, policyVersion)
            }
            "IABTCF_CmpSdkVersion" -> {
                cmpSdkVersion = sharedPreferences.getInt(key, 0)
                logPreference(key, cmpSdkVersion)
            }
            "IABTCF_CmpSdkID" -> {
                cmpSdkId = sharedPreferences.getInt(key, 0)
                logPreference(key, cmpSdkId)
            }
            "IABTCF_PurposeConsents" -> {
                purposeConsents = sharedPreferences.getString(key, null)
                logPreference(key, purposeConsents)
            }
            "IABTCF_PurposeLegitimateInterests" -> {
                purposeLegitInterests = sharedPreferences.getString(key, null)
                logPreference(key, purposeLegitInterests)
            }
            "IABGPP_HDR_GppString" -> {
                gppString = sharedPreferences.getString(key, null)
                cachedGdprConsent = null
                logPreference(key, gppString)
            }
            "IABGPP_GppSID" -> parseSectionIds(sharedPreferences)

        }
        AdapterRegistry.setUserPrivacyAsync()
    }

    val gdprConsent: Boolean?
        get() {
            // A null result is not a cache hit, so the scan reruns on every call until an answer
            // is found.
            var result = cachedGdprConsent
            if (result == null) {
                val str = gppString
                val ids = sectionIds
                // Only strings starting with "DB" are scanned. Entries after the first '~' pair
                // with section ids by position: "DB~a~b" with ids [7, 8] reads a as section 7 and
                // b as section 8, stopping at the first non-null answer.
                if (str != null && ids != null && str.startsWith("DB")) {
                    val entries = str.split("~")
                    for (i in ids.indices) {
                        val value = entries.getOrNull(i + 1) ?: continue
                        result = parseDbEntry(ids[i], value)
                        if (result != null) break
                    }
                    cachedGdprConsent = result
                }
            }
            if (result != null) return result

            // A missing or too-short string gives null, as does any character other than 'Y' or
            // 'N'.
            return when(usPrivacyString?.getOrNull(2)) {
                'Y' -> true
                'N' -> false
                else -> null
            }
        }

    private fun parseDbEntry(sectionId: Int, entry: String): Boolean? {
        // Bit index of the consent flags inside the section data
        val index = when(sectionId) {
            // Example: section 7 reads bits 18 and 19, both in byte 2, at shifts 5 and 4.
            7 -> 18
            8, 9, 10, 12, 13, 14, 15, 16, 17,
            19, 20, 21, 22, 23 -> 12
            11, 18 -> 14
            else -> return null // Ignore other values
        }

        // Undecodable data gives null rather than an error.
        val data = try {
            // Replace Encoding for valid Base 64
            Base64.decode(entry.replace('-', '+').replace('_', '/'), Base64.NO_WRAP)
        } catch (e: Exception) {
            return null
        }

        // Bits are read most significant first: index 12 is byte 1, shift 7 - 4 = 3. A bit past
        // the end of the data gives -1, meaning unknown. The two-bit opt-out field is 2 (first
        // bit set) when the user did not opt out and 1 (second bit set) when they did.
        val grantBit = if (index / 8 < data.size) (data[index / 8].toInt() shr (7 - (index % 8))) and 0b1 else -1
        // The grant bit is checked before the deny bit, so if both are set the result is true.
        if (grantBit == 1)
            return true

        val denyIndex = index + 1
        // The same reading applied to the following bit; a missing byte gives -1, which falls
        // through to null.
        val denyBit = if (denyIndex / 8 < data.size) (data[denyIndex / 8].toInt() shr (7 - (denyIndex % 8))) and 0b1 else -1
        if (denyBit == 1)
            return false

        return null
    }

    private fun parseSectionIds(prefs: SharedPreferences) {
        val str = prefs.getString("IABGPP_GppSID", null)
        if (str != null) {
            logPreference("IABGPP_GppSID", str)
            // Non-numeric parts are dropped, so "7_x_8" yields [7, 8], and those ids pair with the
            // first two GPP entries.
            sectionIds = str.split('_').mapNotNull { it.toIntOrNull() }.toIntArray()
        } else {
            sectionIds = null
        }
    }

    companion object {

        /**
         * Unlisted ids produce a label that contains the number.
         */
        fun getCmpName(id: Int): String {
            return when (id) {
                2 -> "SFBX"
                3 -> "Liveramp"
                5 -> "Usercentrics"
                6 -> "Sourcepoint Dialogue"
                7 -> "Didomi"
                10 -> "Quantcast Choices"
                21 -> "Traffective"
                28 -> "Onetrust / Cookiepro"
                31 -> "Consentmanager"
                35 -> "BurdaForward GmbH"
                76 -> "Sibbo"
                90 -> "Commanders Act"
                123 -> "Iubenda"
                171 -> "Viber Media"
                300 -> "Google UMP"
                303 -> "Impala"
                306 -> "mobile.de"
                309 -> "Kleinanzeigen"
                318 -> "Seven.One Entertainment"
                348 -> "Outfit7"
                397 -> "Autoscout24"
                else -> "Unknown Id: $id"
            }
        }

        fun logPreference(key: String, value: Any?) {
            // Values are logged at verbose level under the consent manager's tag.
            if (Services.isDebugMode()) {
                Services.consentManager.debug("(D) $key: $value", Log.VERBOSE)
            }
        }
    }

}
