// Stand-in for AppLovin MAX's loaded ad, made from its ad unit id: the network that filled it (the
// first of a fixed order that the id's hash picks), revenue, creative id, waterfall, and its
// native ad.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAd {
    private static final String[] NETWORKS = {"APPLOVIN_NETWORK", "Google AdMob", "Mintegral", "BIGO Ads"};

    private final String adUnitId;
    private final int seed;
    private final MaxAdWaterfallInfo waterfall;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
        seed = Math.abs(adUnitId.hashCode());
        waterfall = new MaxAdWaterfallInfo(adUnitId, NETWORKS, seed % NETWORKS.length);
        nativeAd = new MaxNativeAd("Ad " + adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return NETWORKS[seed % NETWORKS.length];
    }

    public double getRevenue() {
        return (seed % 1000) / 100000.0;
    }

    /**
     * Always "estimated" here; MAX may also report "exact", "publisher_defined" or "undefined".
     */
    public String getRevenuePrecision() {
        return "estimated";
    }

    public String getCreativeId() {
        return "cr_" + adUnitId;
    }

    public String getDspName() {
        return null;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        return "MaxAd(" + adUnitId + ", " + getNetworkName() + ")";
    }
}
