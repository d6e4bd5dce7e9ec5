// Stand-in for the Mintegral SDK's bid response: token, bid id, price, currency and notice urls,
// made from the placement and unit ids of the bid.
package com.mbridge.msdk.mbbid.out;

public class BidResponsed {
    private final String bidId;
    private final String bidToken;
    private final String price;

    BidResponsed(String placementId, String unitId, int sequence) {
        bidId = "bid_" + placementId + "_" + unitId + "_" + sequence;
        bidToken = "token_" + placementId + "_" + unitId + "_" + sequence;
        price = String.valueOf((Math.abs((placementId + unitId).hashCode()) % 1000 + 1) / 100.0);
    }

    public String getBidId() {
        return bidId;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getCur() {
        return "USD";
    }

    /** Loss notice url. */
    public String getLn() {
        return "loss://" + bidId;
    }

    /** Win notice url. */
    public String getWn() {
        return "win://" + bidId;
    }
}
