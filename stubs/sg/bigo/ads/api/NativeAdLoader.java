// Stand-in for the Bigo SDK's native ad loader: answers with a NativeAd made from the request.
package sg.bigo.ads.api;

import sg.bigo.ads.controller.loader.AbstractAdLoader;

public class NativeAdLoader extends AbstractAdLoader {
    NativeAdLoader(AdLoadListener<NativeAd> listener) {
        super(listener, NativeAd::new);
    }

    public static class Builder extends AbstractAdLoader.Builder<NativeAd, NativeAdLoader> {
        public Builder() {
            super(NativeAdLoader::new);
        }
    }
}
