// Stand-in for the Bigo SDK's splash ad request.
package sg.bigo.ads.api;

public class SplashAdRequest extends AdRequest {
    SplashAdRequest(String slotId) {
        super(slotId);
    }

    public static class Builder extends AdRequest.Builder<SplashAdRequest> {
        public Builder() {
            super(SplashAdRequest::new);
        }
    }
}
