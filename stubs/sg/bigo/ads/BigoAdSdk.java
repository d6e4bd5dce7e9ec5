// Stand-in for the Bigo Ads SDK entry point. initialize() finishes on the main looper and runs its
// callback; ad requests made before that wait and are served once the SDK is initialized.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import sg.bigo.ads.api.AdConfig;

public final class BigoAdSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Runnable> waiting = new ArrayList<>();
    private static boolean initialized;

    private BigoAdSdk() {
    }

    public static void initialize(Context context, AdConfig config, Runnable callback) {
        MAIN.post(() -> {
            initialized = true;
            if (callback != null) {
                callback.run();
            }
            for (Runnable task : waiting) {
                MAIN.post(task);
            }
            waiting.clear();
        });
    }

    /** Posts the task to the main looper once the SDK is initialized. */
    public static void runWhenInitialized(Runnable task) {
        if (initialized) {
            MAIN.post(task);
        } else {
            waiting.add(task);
        }
    }

    /** Posts the task to the main looper. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** Posts the task to the main looper after the delay. */
    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
