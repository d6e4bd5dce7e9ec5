// Stand-in for the feature switches that BillingSupport asks: every feature is on (no remote
// switch is served).
package com.facebook.internal;

public final class FeatureManager {
    public enum Feature {
        IapLoggingLib2
    }

    private FeatureManager() {
    }

    /**
     * Always true here; the Facebook SDK decides from server-fetched gatekeepers.
     */
    public static boolean isEnabled(Feature feature) {
        return true;
    }
}
