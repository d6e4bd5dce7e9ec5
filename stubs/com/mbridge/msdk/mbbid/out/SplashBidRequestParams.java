// Stand-in for the Mintegral SDK's splash bid parameters: the placement and unit to bid for.
package com.mbridge.msdk.mbbid.out;

public class SplashBidRequestParams {
    final String placementId;
    final String unitId;

    public SplashBidRequestParams(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
