// Stand-in for the Mintegral SDK's interstitial handler for bidding: loads from a bid token and on
// show reports show, video complete and close (see BidAdHandler).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import com.mbridge.msdk.out.BidAdHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBBidNewInterstitialHandler extends BidAdHandler {
    private NewInterstitialListener listener;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded(MBridgeIds ids) {
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(MBridgeIds ids, String errorMsg) {
        listener.onResourceLoadFail(ids, errorMsg);
    }

    @Override
    protected void onShown(MBridgeIds ids) {
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }

    @Override
    protected void onShowFailed(MBridgeIds ids, String errorMsg) {
        listener.onShowFail(ids, errorMsg);
    }
}
