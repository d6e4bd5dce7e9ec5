package flutter.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Builds the "mintergral_bidding/native_ad_view" platform view: it shows the bid ad named by the
 * creation arguments (adId, and the layout type, 1 when absent).
 */
class NativeAdViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Without a Map or a String adId the container stays empty. A type that is not an Int falls
     * back to 1.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val params = args as? Map<*, *>
        val container = FrameLayout(context)
        val adId = params?.get("adId") as? String
        if (adId != null) {
            NativeBidManager.instance.showAd(adId, context, (params["type"] as? Int) ?: 1, container)
        }
        return object : PlatformView {
            override fun getView(): View = container

            /**
             * Only empties the container; the bid ad is not destroyed here.
             */
            override fun dispose() {
                container.removeAllViews()
            }
        }
    }
}
