// Stand-in for AppLovin MAX's native ad view: a frame with the title that rendering fills.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final TextView titleTextView;

    /**
     * MAX builds its view from a view binder and context; this one takes the context only.
     */
    public MaxNativeAdView(Context context) {
        super(context);
        titleTextView = new TextView(context);
        addView(titleTextView);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }
}
