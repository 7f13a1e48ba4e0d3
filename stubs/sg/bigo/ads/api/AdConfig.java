// Stand-in for the Bigo SDK: a plain local replacement for the tests and the example, not the real SDK.
package sg.bigo.ads.api;

public final class AdConfig {

    private final String appId;

    private AdConfig(String appId) {
        this.appId = appId;
    }

    public static final class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(appId);
        }
    }
}
