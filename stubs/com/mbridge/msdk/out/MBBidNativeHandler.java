// Stand-in for the Mintegral SDK's native handler for bidding. bidLoad() answers on the main looper
// with a campaign made from the token, when a bid for the handler's ids gave it out, or a load
// error; a click on a view given to registerView() is reported with its campaign.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;
import com.mbridge.msdk.mbbid.out.BidManager;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MBBidNativeHandler {
    private static final String PLACEMENT_ID = "placement_id";
    private static final String UNIT_ID = "unit_id";

    private final String placementId;
    private final String unitId;
    private NativeListener.NativeAdListener adListener;

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        placementId = (String) properties.get(PLACEMENT_ID);
        unitId = (String) properties.get(UNIT_ID);
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(PLACEMENT_ID, placementId);
        properties.put(UNIT_ID, unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        adListener = listener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
        // Downloads and redirections are not made here, so nothing is ever tracked.
    }

    public void bidLoad(String token) {
        MBridgeSDK.post(() -> {
            if (!BidManager.isTokenFor(token, placementId, unitId)) {
                adListener.onAdLoadError("no bid gave out token " + token);
                return;
            }
            adListener.onAdLoaded(Collections.singletonList(new Campaign(token, unitId)), 0);
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClick(campaign);
            }
        });
    }

    public void bidRelease() {
        adListener = null;
    }
}
