// Stand-in for AppLovin MAX's waterfall of a load: the networks asked in turn until one filled.
package com.applovin.mediation;

import java.util.ArrayList;
import java.util.List;

public class MaxAdWaterfallInfo {
    private final String name;
    private final List<MaxNetworkResponseInfo> networkResponses = new ArrayList<>();
    private long latencyMillis;

    /** Every network before the winner had no fill. */
    MaxAdWaterfallInfo(String adUnitId, String[] networks, int winner) {
        name = "Waterfall " + adUnitId;
        for (int i = 0; i <= winner; i++) {
            long latency = 50L + Math.abs((adUnitId + networks[i]).hashCode()) % 400;
            networkResponses.add(new MaxNetworkResponseInfo(networks[i], adUnitId, i == winner, latency));
            latencyMillis += latency;
        }
    }

    public String getName() {
        return name;
    }

    public String getTestName() {
        return "control";
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }
}
