// Stand-in for AppLovin MAX's description of a mediated network.
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
    private final String name;

    MaxMediatedNetworkInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAdapterClassName() {
        return "com.applovin.mediation.adapters." + name.replace(" ", "") + "MediationAdapter";
    }

    /**
     * Derived from the name's length here, not an installed adapter's version.
     */
    public String getAdapterVersion() {
        return "1." + name.length() + ".0";
    }

    public String getSdkVersion() {
        return "2." + name.length() + ".0";
    }
}
