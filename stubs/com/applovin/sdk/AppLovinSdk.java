// Stand-in for the AppLovin SDK: one instance per SDK key; initializeSdk() finishes on the main
// looper, and isInitialized() is false until then.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return instances.computeIfAbsent(sdkKey, key -> new AppLovinSdk());
    }

    public void initializeSdk() {
        new Handler(Looper.getMainLooper()).post(() -> initialized = true);
    }

    public boolean isInitialized() {
        return initialized;
    }
}
