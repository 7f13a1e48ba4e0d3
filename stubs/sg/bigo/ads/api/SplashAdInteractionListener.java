// Stand-in for the Bigo SDK: a plain local replacement for the tests and the example, not the real SDK.
package sg.bigo.ads.api;

public interface SplashAdInteractionListener {
    void onAdImpression();

    void onAdClicked();

    void onAdFinished();
}
