// Stand-in for the Bigo SDK's init configuration, which the SDK is handed on init.
package sg.bigo.ads.api;

public final class AdConfig {
    private AdConfig() {
    }

    public static final class Builder {
        /**
         * The app id is dropped here, while Bigo's builder keeps it in the config it builds.
         */
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public AdConfig build() {
            return new AdConfig();
        }
    }
}
