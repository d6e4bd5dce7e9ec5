// Stand-in for the Bigo SDK's splash ad loader: answers with a SplashAd made from the request.
package sg.bigo.ads.api;

import sg.bigo.ads.controller.loader.AbstractAdLoader;

public class SplashAdLoader extends AbstractAdLoader {
    SplashAdLoader(AdLoadListener<SplashAd> listener) {
        super(listener, SplashAd::new);
    }

    public static class Builder extends AbstractAdLoader.Builder<SplashAd, SplashAdLoader> {
        public Builder() {
            super(SplashAdLoader::new);
        }
    }
}
