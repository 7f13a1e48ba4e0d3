package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.android.CAS
import org.json.JSONObject

/**
 * Extra information a Bigo load carries: the mediation that requests the ad.
 */
internal object BigoExtras {
    fun createExt(request: MediationAdUnitRequest): String? {
        // For example {"mediationName":"CAS","mediationVersion":<SDK version>,"placement":...}. A
        // null placement leaves the key out, because JSONObject.put removes a key given null.
        return JSONObject()
            .put("mediationName", "CAS")
            .put("mediationVersion", CAS.getSDKVersion())
            .put("placement", request.placement)
            .toString()
    }
}
