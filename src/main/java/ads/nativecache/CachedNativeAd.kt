/*
 * Wraps one loaded Bigo native ad with the placement and slot it was loaded for and a unique id,
 * and builds the ad's on-screen view. createView inflates one of four layouts and fills in the
 * title, description and call-to-action text. It then hands the views to the SDK through
 * registerViewForInteraction. renderInto puts that view into a container in place of whatever was
 * there, and destroy calls the SDK ad's destroy.
 */
package ads.nativecache

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.briverio.bigo_bidding.R
import java.util.concurrent.atomic.AtomicLong
import sg.bigo.ads.api.AdOptionsView
import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.NativeAd

class CachedNativeAd(val placement: String, val slotId: String, val nativeAd: NativeAd) {
    /**
     * Key by which NativeAdCache and NativeAdPreloader find, take and destroy this ad.
     */
    val adId: String

    init {
        // The id joins placement, slot and creation time in milliseconds, for example "feed_42_"
        // followed by the time. An ad made in the same millisecond as the last one takes the next
        // millisecond, so no two ads share an id.
        adId = placement + "_" + slotId + "_" + lastTime.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }
    }

    companion object {
        /**
         * Shared by all instances and holds the last millisecond handed out; it starts at 0, so
         * the first ad simply takes the clock reading.
         */
        private val lastTime = AtomicLong()
    }

    /**
     * Types 1 to 3 and any unknown type look up a media view, and only type 4 skips it. Every call
     * inflates a new view and registers it with the SDK again.
     */
    fun createView(context: Context, type: Int): View {
        // 根据类型选择布局文件
        val layoutId = when (type) {
            1 -> R.layout.native_ad_default
            2 -> R.layout.native_ad_type_two
            3 -> R.layout.native_ad_type_three
            4 -> R.layout.native_ad_no_media
            else -> R.layout.native_ad_default
        }
        // Each of the four layouts must have a RelativeLayout root, or this cast throws
        // ClassCastException.
        val rootView = LayoutInflater.from(context)
            .inflate(layoutId, null) as RelativeLayout
        var mediaView: MediaView? = null
        if (type != 4) {
            mediaView = rootView.findViewById<MediaView>(R.id.media_view)
            mediaView.setMediaAreaClickable(false)
            mediaView.setOtherClickAreaClick(false)
            // 如果是视频广告则静音
            mediaView.videoController?.mute(true)
        }
        val adIcon = rootView.findViewById<ImageView>(R.id.ad_icon)
        val adTitle = rootView.findViewById<TextView>(R.id.ad_title)
        adTitle.text = nativeAd.title
        adTitle.tag = 2
        val adDesc = rootView.findViewById<TextView>(R.id.ad_desc)
        adDesc.text = nativeAd.description
        adDesc.tag = 6
        val adBtn = rootView.findViewById<Button>(R.id.cta_button)
        if (nativeAd.callToAction != null && !nativeAd.callToAction.isEmpty()) {
            adBtn.text = nativeAd.callToAction
        } else {
            adBtn.text = "Get It"
        }
        adBtn.tag = 7
        val adOptionsView = rootView.findViewById<AdOptionsView>(R.id.ad_options)
        val clickViews: List<View>?
        if (mediaView != null) {
            // For layouts with media the whole root is clickable as well; for type 4 only the
            // icon, title, description and button are.
            clickViews = if (type == 4) listOf(adIcon, adTitle, mediaView, adDesc, adBtn) else listOf(rootView, adIcon, adTitle, mediaView, adDesc, adBtn)
            nativeAd.registerViewForInteraction(rootView, mediaView, adIcon, adOptionsView, clickViews)
        } else {
            clickViews = if (type == 4) listOf(adIcon, adTitle, adDesc, adBtn) else listOf(rootView, adIcon, adTitle, adDesc, adBtn)
            nativeAd.registerViewForInteraction(rootView, null, adIcon, adOptionsView, clickViews)
        }
        return rootView
    }

    fun renderInto(context: Context, type: Int, adContainer: FrameLayout) {
        val view = createView(context, type)
        adContainer.removeAllViews()
        adContainer.addView(view)
    }

    // 回收
    fun destroy() {
        nativeAd.destroy()
    }

    override fun toString(): String {
        return "BigoNativeAd(placement='$placement', slotId='$slotId', nativeAd=$nativeAd, adId='$adId')"
    }
}
