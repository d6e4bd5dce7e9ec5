// Stand-in for the Bigo SDK's rewarded-video interaction listener.
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
