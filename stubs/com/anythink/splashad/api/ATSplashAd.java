// Stand-in for TopOn's splash ad. loadAd() fetches the ad over the device's active network, on the
// main looper: with no connected network, or an empty placement id, it reports onNoAdError at once;
// otherwise the fetch takes as long as the ad's size needs at the network's downstream bandwidth
// (unknown bandwidth: AD_SIZE_KBIT at 1 Mbit/s). A fetch still running after fetchTimeout reports
// onAdLoadTimeout and goes on; loadAd() may then start another. The first fetch to finish makes the
// ad ready and reports onAdLoaded(isTimeout), isTimeout being true when no load that had not yet
// timed out was running. show() puts the ad's view into the container and reports onAdShow; after
// its countdown the ad is dismissed and reports onAdDismiss. The network firm that serves is the
// default ad source's (nw_firm_id of the default config), else one that the placement id picks.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import org.json.JSONException;
import org.json.JSONObject;

public class ATSplashAd {
    public static final int AD_SIZE_KBIT = 480;
    public static final long COUNTDOWN_MILLIS = 5000;
    private static final int[] NETWORK_FIRMS = {6, 8, 15, 28, 46, 50, 59, 66};

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private final ATSplashAdListener listener;
    private final long fetchTimeout;
    private final ATAdInfo adInfo;
    private int generation;
    private boolean loadRunning;
    private boolean fetching;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchTimeout,
                      String defaultAdSourceConfig) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.listener = listener;
        this.fetchTimeout = fetchTimeout;
        int seed = Math.abs(placementId.hashCode());
        int networkFirmId = NETWORK_FIRMS[seed % NETWORK_FIRMS.length];
        try {
            networkFirmId = new JSONObject(defaultAdSourceConfig).optInt("nw_firm_id", networkFirmId);
        } catch (JSONException e) {
            // No default ad source.
        }
        adInfo = new ATAdInfo(placementId, networkFirmId, (seed % 1000) / 100000.0);
    }

    public void loadAd() {
        if (loadRunning) {
            return;
        }
        loadRunning = true;
        int load = ++generation;
        main.postDelayed(() -> {
            if (loadRunning && generation == load) {
                loadRunning = false;
                listener.onAdLoadTimeout();
            }
        }, fetchTimeout);
        if (fetching) {
            return;
        }
        fetching = true;
        main.post(() -> {
            ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (placementId.isEmpty() || network == null || !network.isConnected()) {
                finish();
                listener.onNoAdError(new AdError("4001", placementId.isEmpty() ? "placement id is empty" : "network unavailable"));
                return;
            }
            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
            int kbps = capabilities == null ? 0 : capabilities.getLinkDownstreamBandwidthKbps();
            main.postDelayed(() -> {
                boolean late = !loadRunning;
                finish();
                ready = true;
                listener.onAdLoaded(late);
            }, AD_SIZE_KBIT * 1000L / (kbps > 0 ? kbps : 1000));
        });
    }

    private void finish() {
        generation++;
        loadRunning = false;
        fetching = false;
    }

    public boolean isAdReady() {
        return ready;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loadRunning, ready ? adInfo : null);
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        TextView adView = new TextView(activity);
        adView.setText("Ad " + placementId);
        container.addView(adView);
        listener.onAdShow(adInfo);
        main.postDelayed(() -> {
            container.removeView(adView);
            listener.onAdDismiss(adInfo, new ATSplashAdExtraInfo());
        }, COUNTDOWN_MILLIS);
    }
}
