// Stand-in for the Mintegral SDK's splash handler. preLoadByToken() loads on the main looper from a
// token that a bid for the same ids gave out (a failure otherwise). show() puts the ad's view into
// the container and reports it shown, ticks each second of its countdown, then takes the view out
// and reports the dismissal; a click on the view is reported too.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import com.mbridge.msdk.mbbid.out.BidManager;

public class MBSplashHandler {
    public static final long COUNTDOWN_MILLIS = 5000;
    public static final int DISMISS_TYPE_COUNTDOWN = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String unitId;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private MBridgeIds loaded;

    public MBSplashHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void preLoadByToken(String token) {
        MBridgeSDK.post(() -> {
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (!BidManager.isTokenFor(token, placementId, unitId)) {
                loadListener.onLoadFailed(ids, "no bid gave out token " + token, 1);
                return;
            }
            loaded = ids;
            loadListener.onLoadSuccessed(ids, 1);
        });
    }

    public void show(ViewGroup container, String token) {
        MBridgeIds ids = loaded;
        if (ids == null || !ids.getBidToken().equals(token)) {
            main.post(() -> showListener.onShowFailed(new MBridgeIds(placementId, unitId, token), "no ad loaded for the token"));
            return;
        }
        loaded = null;
        TextView view = new TextView(container.getContext());
        view.setText("Splash " + unitId);
        view.setOnClickListener(v -> showListener.onAdClicked(ids));
        container.addView(view);
        main.post(() -> showListener.onShowSuccessed(ids));
        for (long left = COUNTDOWN_MILLIS - 1000; left > 0; left -= 1000) {
            long millisUntilFinished = left;
            main.postDelayed(() -> showListener.onAdTick(ids, millisUntilFinished), COUNTDOWN_MILLIS - left);
        }
        main.postDelayed(() -> {
            container.removeView(view);
            showListener.onDismiss(ids, DISMISS_TYPE_COUNTDOWN);
        }, COUNTDOWN_MILLIS);
    }
}
