// Stand-in for the Mintegral SDK object. init() answers its listener on the main looper: success
// for an app id and key, a failure when either is empty. Bids made before a successful init wait
// for it.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBridgeSDK {
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Runnable> waiting = new ArrayList<>();
    private static boolean initialized;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        MAIN.post(() -> {
            String appId = config.get(APP_ID);
            String appKey = config.get(APP_KEY);
            if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
                listener.onInitFail("app id or app key is empty");
                return;
            }
            initialized = true;
            listener.onInitSuccess();
            for (Runnable task : waiting) {
                MAIN.post(task);
            }
            waiting.clear();
        });
    }

    /** Posts the task to the main looper. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** Posts the task to the main looper once the SDK is initialized. */
    public static void runWhenInitialized(Runnable task) {
        if (initialized) {
            MAIN.post(task);
        } else {
            waiting.add(task);
        }
    }
}
