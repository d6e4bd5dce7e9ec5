// Stand-in for the feature switches that BillingSupport asks: a feature is on unless turned off,
// and no remote switch reaches this app to turn one off.
package com.facebook.internal;

public final class FeatureManager {
    public enum Feature {
        IapLoggingLib2
    }

    private FeatureManager() {
    }

    public static boolean isEnabled(Feature feature) {
        return true;
    }
}
