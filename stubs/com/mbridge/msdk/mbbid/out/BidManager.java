// Stand-in for the Mintegral SDK's bidder. bid() answers its listener on the main looper, once the
// SDK is initialized: a response made from the placement and unit ids, or onFailed when an id is
// empty. The tokens it gives out are the only ones the ad handlers load from.
package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.out.MBridgeSDK;
import java.util.HashMap;
import java.util.Map;

public class BidManager {
    private static final Map<String, String> issuedTokens = new HashMap<>();
    private static int sequence;

    private final String placementId;
    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public BidManager(SplashBidRequestParams params) {
        this(params.placementId, params.unitId);
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        MBridgeSDK.runWhenInitialized(() -> {
            if (placementId == null || placementId.isEmpty() || unitId == null || unitId.isEmpty()) {
                listener.onFailed("placementId or unitId is empty");
                return;
            }
            BidResponsed response = new BidResponsed(placementId, unitId, ++sequence);
            issuedTokens.put(response.getBidToken(), placementId + "_" + unitId);
            listener.onSuccessed(response);
        });
    }

    /** Whether a bid for these ids gave out the token. */
    public static boolean isTokenFor(String token, String placementId, String unitId) {
        return token != null && (placementId + "_" + unitId).equals(issuedTokens.get(token));
    }
}
