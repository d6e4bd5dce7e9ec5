// Stand-in for TopOn's info of a served ad: placement, the network firm that filled it, revenue.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final int networkFirmId;
    private final double publisherRevenue;

    public ATAdInfo(String placementId, int networkFirmId, double publisherRevenue) {
        this.placementId = placementId;
        this.networkFirmId = networkFirmId;
        this.publisherRevenue = publisherRevenue;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public double getPublisherRevenue() {
        return publisherRevenue;
    }

    @Override
    public String toString() {
        return "ATAdInfo(" + placementId + ", networkFirmId=" + networkFirmId + ", revenue=" + publisherRevenue + ")";
    }
}
