// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.adview;

/**
 * Controls the video of a native ad; the stand-in's ads have no video.
 */
public interface VideoController {
}
