// Stand-in for the Bigo SDK's rewarded video: show() reports opened, impression, reward and close.
package sg.bigo.ads.api;

public class RewardVideoAd extends Ad {
    RewardVideoAd(AdRequest request) {
        super(request);
    }

    public void show() {
        showFullScreen();
    }

    @Override
    protected void onShown(AdInteractionListener listener) {
        if (listener instanceof RewardAdInteractionListener) {
            ((RewardAdInteractionListener) listener).onAdRewarded();
        }
        listener.onAdClosed();
    }
}
