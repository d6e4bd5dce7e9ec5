// Stand-in for the Bigo SDK's rewardVideo ad request.
package sg.bigo.ads.api;

public class RewardVideoAdRequest extends AdRequest {
    RewardVideoAdRequest(String slotId) {
        super(slotId);
    }

    public static class Builder extends AdRequest.Builder<RewardVideoAdRequest> {
        public Builder() {
            super(RewardVideoAdRequest::new);
        }
    }
}
