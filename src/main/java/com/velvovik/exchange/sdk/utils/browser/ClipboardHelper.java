/*
 * Puts text on the clipboard as plain text labelled "URL". A null clipboard or null text is
 * skipped.
 */
package com.velvovik.exchange.sdk.utils.browser;

import android.content.ClipData;
import android.content.ClipboardManager;

public class ClipboardHelper {

    public void copy(ClipboardManager clipboard, String text) {
        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("URL", text));
        }
    }
}
