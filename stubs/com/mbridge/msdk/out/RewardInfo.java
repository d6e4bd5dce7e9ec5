// Stand-in for the Mintegral SDK's reward info, given when a rewarded or interstitial ad closes.
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    @Override
    public String toString() {
        return "RewardInfo(completeView=" + completeView + ")";
    }
}
