// Stand-in for the Bigo SDK's rewardVideo ad loader: answers with a RewardVideoAd made from the request.
package sg.bigo.ads.api;

import sg.bigo.ads.controller.loader.AbstractAdLoader;

public class RewardVideoAdLoader extends AbstractAdLoader {
    RewardVideoAdLoader(AdLoadListener<RewardVideoAd> listener) {
        super(listener, RewardVideoAd::new);
    }

    public static class Builder extends AbstractAdLoader.Builder<RewardVideoAd, RewardVideoAdLoader> {
        public Builder() {
            super(RewardVideoAdLoader::new);
        }
    }
}
