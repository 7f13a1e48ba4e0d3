// Stand-in for the IAB Open Measurement SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.iab.omid.library.casai.adsession;

import android.webkit.WebView;

import java.util.List;

/**
 * This stub stores nothing and, unlike OMID, skips both the null check on script content and the
 * length limit on custom reference data.
 */
public final class AdSessionContext {

    private AdSessionContext(Partner partner) {
        if (partner == null) throw new IllegalArgumentException("Partner is null");
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
                                                              String contentUrl, String customReferenceData) {
        if (webView == null) throw new IllegalArgumentException("WebView is null");
        return new AdSessionContext(partner);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
                                                                List<VerificationScriptResource> resources,
                                                                String contentUrl, String customReferenceData) {
        if (resources == null) throw new IllegalArgumentException("Verification resources are null");
        return new AdSessionContext(partner);
    }
}
