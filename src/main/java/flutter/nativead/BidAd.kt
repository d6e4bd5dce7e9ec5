package flutter.nativead

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import java.util.concurrent.atomic.AtomicInteger

/**
 * One native campaign loaded for a bid, kept with the handler that loaded it.
 */
class BidAd(
    val placement: String,
    val placementId: String,
    val unitId: String,
    val bidToken: String,
    val campaign: Campaign,
    private val nativeHandler: MBBidNativeHandler
) {
    /**
     * This counter is separate from BiddingAd's. Ids are unique only among BidAds; e.g.
     * "feed_u1_1" can occur in both.
     */
    val adId = "${placement}_${unitId}_${sequence.incrementAndGet()}"

    /**
     * Puts a view of the campaign into the container, in place of what it held, and registers it
     * with the native handler so that a click on it is reported. Type 1 stacks the texts; any
     * other type lays them in a row.
     */
    fun show(context: Context, type: Int, container: FrameLayout) {
        val view = LinearLayout(context)
        view.orientation = if (type == 1) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        view.addView(TextView(context).apply { text = campaign.appName })
        view.addView(TextView(context).apply { text = campaign.appDesc })
        // adCall is the campaign's call-to-action text, shown on the button.
        view.addView(Button(context).apply { text = campaign.adCall })
        container.removeAllViews()
        container.addView(view)
        // Registered after the view is in the container, on every show.
        nativeHandler.registerView(view, campaign)
    }

    fun destroy() {
        // Releases the handler that loaded this campaign.
        nativeHandler.bidRelease()
    }

    companion object {
        private val sequence = AtomicInteger()
    }
}
