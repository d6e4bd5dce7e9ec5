package ads.nativebidding

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import java.util.concurrent.atomic.AtomicInteger

/**
 * One loaded MAX native ad, kept with the loader that loaded it.
 */
class BiddingAd(val placement: String, val unitId: String, val maxAd: MaxAd, private val loader: MaxNativeAdLoader) {
    /**
     * The counter is shared by all ads, so ids are unique within the process, e.g.
     * "feed_demo-max-unit_1".
     */
    val adId = "${placement}_${unitId}_${sequence.incrementAndGet()}"

    /**
     * False once the ad has expired.
     */
    val isUsable: Boolean
        get() = !maxAd.nativeAd.isExpired

    /**
     * Renders the ad through its loader into a view of the given height, which replaces what the
     * container held.
     */
    fun render(context: Context, height: Int, container: FrameLayout) {
        val adView = MaxNativeAdView(context)
        adView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        // The view is filled before it replaces the container's content.
        loader.render(adView, maxAd)
        container.removeAllViews()
        container.addView(adView)
    }

    fun destroy() {
        // Destroyed through the same loader that loaded it.
        loader.destroy(maxAd)
    }

    companion object {
        private val sequence = AtomicInteger()
    }
}
