// Stand-in for the Google Mobile Ads SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.google.ads.mediation.admob;

/**
 * The key of the Google network's extras bundle in an AdRequest.
 */
public final class AdMobAdapter {
}
