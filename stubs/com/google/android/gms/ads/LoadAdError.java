// Stand-in for the Google Mobile Ads SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain, AdError cause) {
        super(code, message, domain, cause);
    }
}
