// Stand-in for the Bigo SDK: a plain local replacement for the tests and the example, not the real SDK.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

import sg.bigo.ads.BigoAdSdk;

/**
 * Loads a splash ad and answers on the main thread: a slot id of letters, digits, '_' or '-' fills,
 * any other slot id gets no fill.
 */
public final class SplashAdLoader {

    private final AdLoadListener<SplashAd> listener;

    private SplashAdLoader(Builder builder) {
        listener = builder.listener;
    }

    public void loadAd(SplashAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!BigoAdSdk.isInitialized()) {
                listener.onError(new AdError(AdError.ERROR_CODE_UNINITIALIZED, "SDK not initialized"));
            } else if (request.slotId == null || !request.slotId.matches("[A-Za-z0-9_-]+")) {
                listener.onError(new AdError(AdError.ERROR_CODE_NO_FILL, "No fill"));
            } else {
                listener.onAdLoaded(new SplashAd(request.appName));
            }
        });
    }

    public static final class Builder {
        private AdLoadListener<SplashAd> listener;
        private String ext;

        public Builder withAdLoadListener(AdLoadListener<SplashAd> listener) {
            this.listener = listener;
            return this;
        }

        public Builder withExt(String ext) {
            this.ext = ext;
            return this;
        }

        public SplashAdLoader build() {
            return new SplashAdLoader(this);
        }
    }
}
