// Part of the Mintegral SDK stand-in: what its full-screen bidding handlers share. loadFromBid()
// loads on the main looper from a token that a bid for the same ids gave out (a failure
// otherwise); showFromBid() shows the loaded ad once, or fails when nothing is loaded.
package com.mbridge.msdk.out;

import com.mbridge.msdk.mbbid.out.BidManager;

public abstract class BidAdHandler {
    private final String placementId;
    private final String unitId;
    private MBridgeIds loaded;

    protected BidAdHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    protected abstract void onLoaded(MBridgeIds ids);

    protected abstract void onLoadFailed(MBridgeIds ids, String errorMsg);

    protected abstract void onShown(MBridgeIds ids);

    protected abstract void onShowFailed(MBridgeIds ids, String errorMsg);

    public boolean isBidReady() {
        return loaded != null;
    }

    public void loadFromBid(String token) {
        MBridgeSDK.post(() -> {
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (!BidManager.isTokenFor(token, placementId, unitId)) {
                onLoadFailed(ids, "no bid gave out token " + token);
                return;
            }
            loaded = ids;
            onLoaded(ids);
        });
    }

    public void showFromBid() {
        MBridgeSDK.post(() -> {
            MBridgeIds ids = loaded;
            loaded = null;
            if (ids == null) {
                onShowFailed(new MBridgeIds(placementId, unitId, null), "no ad loaded");
            } else {
                onShown(ids);
            }
        });
    }
}
