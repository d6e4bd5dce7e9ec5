// Stand-in for the Bigo SDK's interstitial ad request.
package sg.bigo.ads.api;

public class InterstitialAdRequest extends AdRequest {
    InterstitialAdRequest(String slotId) {
        super(slotId);
    }

    public static class Builder extends AdRequest.Builder<InterstitialAdRequest> {
        public Builder() {
            super(InterstitialAdRequest::new);
        }
    }
}
