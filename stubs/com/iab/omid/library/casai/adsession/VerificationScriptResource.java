// Stand-in for the IAB Open Measurement SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.iab.omid.library.casai.adsession;

import java.net.URL;

public final class VerificationScriptResource {

    private VerificationScriptResource() {
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String parameters) {
        // Only the URL is checked here; the real SDK also rejects a null or empty vendor key or
        // parameters.
        if (resourceUrl == null) throw new IllegalArgumentException("Resource URL is null");
        return new VerificationScriptResource();
    }
}
