// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.inner.i.a;

/**
 * Options of a media load; the stand-in has none.
 */
public final class MediaConfig {
}
