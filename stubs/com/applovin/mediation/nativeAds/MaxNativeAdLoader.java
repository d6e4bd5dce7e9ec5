// Stand-in for AppLovin MAX's native ad loader. loadAd() answers its listener on the main looper
// with a MaxAd made from the unit id, or a MaxError when the unit id is empty. render() fills a
// view with the ad, reports its revenue and wires a click on the view; destroy() drops the ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    public static final int ERROR_INVALID_AD_UNIT = -5001;

    private final String adUnitId;
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        nativeAdListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                nativeAdListener.onNativeAdLoadFailed(adUnitId,
                        new MaxError(ERROR_INVALID_AD_UNIT, "Invalid ad unit id", "ad unit id is empty"));
            } else {
                nativeAdListener.onNativeAdLoaded(null, new MaxAd(adUnitId));
            }
        });
    }

    public void render(MaxNativeAdView view, MaxAd ad) {
        if (ad.getNativeAd().isExpired()) {
            return;
        }
        view.getTitleTextView().setText(ad.getNativeAd().getTitle());
        view.setOnClickListener(v -> {
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdClicked(ad);
            }
        });
        revenueListener.onAdRevenuePaid(ad);
    }

    /**
     * Ignores the ad and clears both listeners; MAX's destroy(ad) frees only that ad.
     */
    public void destroy(MaxAd ad) {
        nativeAdListener = null;
        revenueListener = null;
    }
}
