// Stand-in for the Bigo SDK's interstitial ad loader: answers with a InterstitialAd made from the request.
package sg.bigo.ads.api;

import sg.bigo.ads.controller.loader.AbstractAdLoader;

public class InterstitialAdLoader extends AbstractAdLoader {
    InterstitialAdLoader(AdLoadListener<InterstitialAd> listener) {
        super(listener, InterstitialAd::new);
    }

    public static class Builder extends AbstractAdLoader.Builder<InterstitialAd, InterstitialAdLoader> {
        public Builder() {
            super(InterstitialAdLoader::new);
        }
    }
}
