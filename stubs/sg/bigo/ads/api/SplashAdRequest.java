// Stand-in for the Bigo SDK: a plain local replacement for the tests and the example, not the real SDK.
package sg.bigo.ads.api;

public final class SplashAdRequest {

    final String slotId;
    final int appLogo;
    final String appName;
    final String bid;

    private SplashAdRequest(Builder builder) {
        slotId = builder.slotId;
        appLogo = builder.appLogo;
        appName = builder.appName;
        bid = builder.bid;
    }

    public static final class Builder {
        private String slotId;
        private int appLogo;
        private String appName;
        private String bid;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder withAppLogo(int appLogo) {
            this.appLogo = appLogo;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public SplashAdRequest build() {
            return new SplashAdRequest(this);
        }
    }
}
