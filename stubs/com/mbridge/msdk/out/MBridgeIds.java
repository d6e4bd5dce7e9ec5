// Stand-in for the Mintegral SDK's ids of an ad: placement, unit, bid token and a local request id.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String placementId;
    private final String unitId;
    private final String bidToken;

    public MBridgeIds(String placementId, String unitId, String bidToken) {
        this.placementId = placementId;
        this.unitId = unitId;
        this.bidToken = bidToken;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getLocalRequestId() {
        return bidToken == null ? null : "req_" + Integer.toHexString(bidToken.hashCode());
    }

    @Override
    public String toString() {
        return "MBridgeIds(" + placementId + ", " + unitId + ", " + bidToken + ")";
    }
}
