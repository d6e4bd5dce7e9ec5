// Stand-in for the Bigo SDK's base ad loader. loadAd() answers on the main looper, once the SDK is
// initialized, with an ad built from the request, or with an AdError when the request has no slot
// id.
package sg.bigo.ads.controller.loader;

import java.util.function.Function;
import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.Ad;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdRequest;

public abstract class AbstractAdLoader {
    private final AdLoadListener<Ad> listener;
    private final Function<AdRequest, Ad> createAd;

    @SuppressWarnings("unchecked")
    protected <T extends Ad> AbstractAdLoader(AdLoadListener<T> listener, Function<AdRequest, T> createAd) {
        this.listener = (AdLoadListener<Ad>) listener;
        this.createAd = createAd::apply;
    }

    public void loadAd(AdRequest request) {
        BigoAdSdk.runWhenInitialized(() -> {
            String slotId = request.getSlotId();
            if (slotId == null || slotId.isEmpty()) {
                listener.onError(new AdError(AdError.ERROR_CODE_INVALID_REQUEST, "slot id is empty"));
            } else {
                listener.onAdLoaded(createAd.apply(request));
            }
        });
    }

    /** The builder each loader type extends with its own constructor. */
    public static class Builder<T extends Ad, L extends AbstractAdLoader> {
        private final Function<AdLoadListener<T>, L> create;
        private AdLoadListener<T> listener;

        protected Builder(Function<AdLoadListener<T>, L> create) {
            this.create = create;
        }

        public Builder<T, L> withAdLoadListener(AdLoadListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public L build() {
            return create.apply(listener);
        }
    }
}
