// Stand-in for the Mintegral SDK's rewarded video handler for bidding: loads from a bid token and
// on show reports show, video complete and close with the reward (see BidAdHandler).
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends BidAdHandler {
    private RewardVideoListener listener;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded(MBridgeIds ids) {
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(MBridgeIds ids, String errorMsg) {
        listener.onVideoLoadFail(ids, errorMsg);
    }

    @Override
    protected void onShown(MBridgeIds ids) {
        listener.onAdShow(ids);
        // Show, completion and close come at once here, while the real SDK waits for the video to
        // play.
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }

    @Override
    protected void onShowFailed(MBridgeIds ids, String errorMsg) {
        listener.onShowFail(ids, errorMsg);
    }
}
