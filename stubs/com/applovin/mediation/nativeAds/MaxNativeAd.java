// Stand-in for AppLovin MAX's native ad assets; the ad expires four hours after it was loaded.
package com.applovin.mediation.nativeAds;

import android.os.SystemClock;

public class MaxNativeAd {
    public static final long EXPIRE_MILLIS = 4 * 60 * 60 * 1000L;

    private final String title;
    private final long loadedAt = SystemClock.elapsedRealtime();

    public MaxNativeAd(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - loadedAt >= EXPIRE_MILLIS;
    }
}
