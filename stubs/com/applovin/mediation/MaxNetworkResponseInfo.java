// Stand-in for AppLovin MAX's response of one network in a waterfall.
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {
    public enum AdLoadState {
        AD_LOAD_NOT_ATTEMPTED,
        AD_LOADED,
        FAILED_TO_LOAD
    }

    private final AdLoadState adLoadState;
    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final Bundle credentials = new Bundle();
    private final MaxError error;
    private final long latencyMillis;

    MaxNetworkResponseInfo(String network, String adUnitId, boolean loaded, long latencyMillis) {
        // Only loaded or failed here; unlike MAX, which reports AD_LOAD_NOT_ATTEMPTED for networks
        // it never tried, this stub never gives it.
        adLoadState = loaded ? AdLoadState.AD_LOADED : AdLoadState.FAILED_TO_LOAD;
        mediatedNetwork = new MaxMediatedNetworkInfo(network);
        credentials.putString("placement_id", adUnitId);
        error = loaded ? null : new MaxError(204, "No Fill", network + " had no fill");
        this.latencyMillis = latencyMillis;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    public MaxError getError() {
        return error;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }
}
