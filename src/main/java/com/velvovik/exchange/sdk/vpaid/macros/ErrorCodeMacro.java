/*
 * Substitutes a given code for every [ERRORCODE] token in a payload string.
 */
package com.velvovik.exchange.sdk.vpaid.macros;

import android.text.TextUtils;

public class ErrorCodeMacro {
    public String replaceErrorCode(String payload, String code) {
        if (TextUtils.isEmpty(code)) {
            return payload;
        }
        return payload.replace("[ERRORCODE]", code);
    }
}
