// Stand-in for the Mintegral SDK's native campaign: what an ad shows, made from the ids of its bid.
package com.mbridge.msdk.out;

public class Campaign {
    private final String id;
    private final String unitId;
    private final int seed;
    private final long timestamp = System.currentTimeMillis();

    Campaign(String bidToken, String unitId) {
        this.seed = Math.abs(bidToken.hashCode());
        this.id = "cmp_" + Integer.toHexString(seed);
        this.unitId = unitId;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return "app." + unitId;
    }

    public String getAppName() {
        return "App " + unitId;
    }

    public String getAppDesc() {
        return "Campaign " + id + " for unit " + unitId;
    }

    public String getSize() {
        return "0";
    }

    /**
     * Icon and image urls are null here, where Mintegral campaigns carry served urls.
     */
    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getRating() {
        return 3 + (seed % 21) / 10.0;
    }

    public int getNumberRating() {
        return seed % 1000;
    }

    public String getAdCall() {
        return "Install";
    }

    public int getType() {
        return 1;
    }

    public String getSubType() {
        return null;
    }
}
