/*
 * Keeps one shared manager that runs native-ad bid requests and bid-token ad loads for each
 * placement, placementId and unit, and reports every outcome to Flutter over a MethodChannel.
 * loadAd limits how many bids may be loading or cached per key, counts each started request in
 * loadingCounts, and frees that count on the bid's success or failure, or after a 30-second
 * timeout posted to a Handler. loadBidNativeAd loads an ad for a bid token, stores it in BidCache
 * and reports load, error and click events. showAd and destroyAd later find cached ads by id, and
 * hasBids and getBidList read BidCache.
 */
package flutter.nativead

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import io.flutter.plugin.common.MethodChannel
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.NativeListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import mintegral.bridge.MintegralUtils.campaignToMap
import mintegral.bridge.MintegralUtils.getCurrentActivity
import mintegral.bridge.MintegralUtils.logDebug
import mintegral.bridge.MintegralUtils.nativeAdToMap

/**
 * Its constructor is private, so callers reach the single instance through the companion; creating
 * it builds the TimeoutHandler, so the first call must come from a thread that has a Looper.
 */
class NativeBidManager private constructor() {
    /**
     * Each loadAd call takes its next value as a request id, so the first id handed out is 2; the
     * id is also the Message.what of that request's timeout.
     */
    var requestIds = AtomicInteger(1)
    /**
     * Upper limit on loading plus cached bids for one key, checked in loadAd.
     */
    var maxCacheCount = 3
    /**
     * In-flight bid requests per key from buildKey; the synchronized increment and decrement
     * methods change it and keep every count at zero or above.
     */
    val loadingCounts: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    /**
     * Bound to the Looper of the thread that creates the instance; the timeouts for all requests
     * are queued on it.
     */
    private val timeoutHandler: TimeoutHandler = TimeoutHandler()
    /**
     * Stays null until set from outside; while it is null, events are dropped.
     */
    var callback: MethodChannel? = null
    /**
     * Joins the three parts with underscores, so "p", "1" and "2" give "p_1_2".
     */
    private fun buildKey(placement: String, placementId: String, unitId: String) =
        "${placement}_${placementId}_${unitId}"

    /**
     * Starts at most one bid request per call, and only while the key still has free room under
     * maxCacheCount.
     */
    fun loadAd(placement: String, placementId: String, unitId: String) {
        //已加载的广告数
        val loadedCount = BidCache.countLoaded(placement, placementId, unitId)
        //加载中的广告数
        val loadingCount: Int = loadingCounts[buildKey(placement, placementId, unitId)] ?: 0
        // For example, with maxCacheCount 3, two cached bids and one request in flight give 2 + 1
        // >= 3, so the check below returns and no request starts.
        logDebug("loadAd() 加载中的广告数和已加载的Bid数 loadedCount:$loadedCount loadingCount:$loadingCount maxCacheCnt:$maxCacheCount")

        //加载中的广告数和已加载的Bid数达到最大值，则不再加载
        if (loadingCount + loadedCount >= maxCacheCount) {
            logDebug("loadAd() 加载中的广告数和已加载的Bid数达到最大值 loadedCount:$loadedCount loadingCount:$loadingCount maxCacheCnt:$maxCacheCount")
            return
        }

        // The slot is claimed before bid() runs, so a second call right after this one already
        // sees it.
        incrementLoading(placement, placementId, unitId)
        // The id must be unique, because cancelTimeout and the listener use it to find this
        // request's own timeout message.
        val requestId = requestIds.addAndGet(1)

        // The listener and timeout are set before bid() is called, so a reply that comes during
        // bid() still finds its timeout message and frees the slot at once.
        val bidManager = BidManager(placementId, unitId)
        //加载监听器   (Load listener)
        bidManager.setBidListener(object : BidListennning {
            //bid返回失败，触发
            override fun onFailed(errMsg: String?) {
                // loading -1
                // A slot is released by exactly one of failure, success or timeout. A reply that
                // comes after the timeout finds its timeout gone and releases nothing.
                if (cancelTimeout(requestId)) decrementLoading(placement, placementId, unitId)
                notifyCallback("onNativeBidFailed", placement, mutableMapOf<String, Any>().apply {
                    put("placement", placement) //广告位ID (Ad Space ID)
                    put("unitId", unitId) //广告单元ID (Ad Unit ID)
                    put("placementId", placementId)

                    // The bid failure gives only a message, so the code is fixed at -1.
                    put("errCode", -1)
                    put("errMsg", errMsg ?: "request bid error")
                })
            }

            //bid返回成功，触发
            override fun onSuccessed(bidResponsed: BidResponsed) {
                // loading -1
                if (cancelTimeout(requestId)) decrementLoading(placement, placementId, unitId)
                notifyCallback("onNativeBidSuccess", placement, mutableMapOf<String, Any>().apply {
                    put("placement", placement) //广告位ID (Ad Space ID)
                    put("unitId", unitId) //广告单元ID (Ad Unit ID)
                    put("placementId", placementId)

                    // The bid id, price, token, currency and the ln and wn values of the response
                    // are sent to Flutter without any change.
                    put("bid", bidResponsed.bidId)
                    put("price", bidResponsed.price)
                    put("token", bidResponsed.bidToken)
                    put("cur", bidResponsed.cur)
                    put("ln", bidResponsed.ln)
                    put("wn", bidResponsed.wn)
                })
            }
        })
        //加载超时检测 (Loading timeout check)
        scheduleTimeout(placement, placementId, unitId, requestId)
        //加载Bid  (Load Bid)
        bidManager.bid()
    }

    /**
     * Uses the same instance lock as the cache reads, showAd and destroyAd.
     */
    @Synchronized
    fun loadBidNativeAd(placement: String, placementId: String, unitId: String, bidToken: String) {
        // Each call makes its own handler; it is stored in the BidAd so that the ad can later be
        // shown and destroyed through it.
        val nativeProperties = MBBidNativeHandler.getNativeProperties(placementId, unitId)
        val nativeHandler = MBBidNativeHandler(nativeProperties, getCurrentActivity())
        //加载监听器   (Load listener)
        nativeHandler.setAdListener(object : NativeListener.NativeAdListener {
            // Only the first campaign becomes a BidAd, and it is paired with the bid token that
            // loaded it.
            override fun onAdLoaded(list: MutableList<out Campaign>, i: Int) {
                val ad = BidAd(
                    placement,
                    placementId,
                    unitId,
                    bidToken,
                    list[0], nativeHandler
                )
                logDebug("onAdLoaded() ad:${nativeAdToMap(ad)}}")
                // The ad goes into the cache before Flutter hears of it, so a showAd or destroyAd
                // sent in reply can find it.
                BidCache.addAd(ad)
                notifyCallback("onNativeAdLoaded", placement, nativeAdToMap(ad))
            }

            override fun onAdLoadError(message: String) {
                logDebug("onAdLoadError() placement:$placement, placementId:$placementId adUnitId:$unitId  error:$message")
                // This map does not hold the unit or placementId; notifyCallback adds only the
                // placement.
                notifyCallback("onNativeAdLoadFailed", placement, mutableMapOf<String, Any>().apply {
                    put("errCode", -1)
                    put("errMsg", message)
                })
            }

            override fun onAdClick(campaign: Campaign) {
                logDebug("onAdClick() campaign:$campaign")
                // A click is reported per placement, with the campaign's fields and no ad id.
                notifyCallback("onNativeAdClicked", placement, campaignToMap(campaign))
            }

            override fun onLoggingImpression(i: Int) {
            }

            override fun onAdFramesLoaded(list: MutableList<out Frame>) {
            }
        })

        // 监听下载和跳转状态  (Monitor download and jump status)
        val nativeTrackingListener = object : NativeListener.NativeTrackingListener {
            override fun onShowLoading(campaign: Campaign) {
                logDebug("onShowLoading---")
            }

            override fun onDismissLoading(campaign: Campaign) {
                logDebug("onDismissLoading---")
            }

            override fun onDownloadStart(campaign: Campaign) {
                logDebug("onDownloadStart---")
            }

            override fun onDownloadProgress(percent: Int) {
            }

            override fun onDownloadFinish(campaign: Campaign) {
                logDebug("onDownloadFinish---")
            }

            override fun onStartRedirection(campaign: Campaign, url: String) {
                logDebug("onStartRedirection---$url")
            }

            override fun onFinishRedirection(campaign: Campaign, url: String) {
                logDebug("onFinishRedirection---$url")
            }

            override fun onRedirectionFailed(campaign: Campaign, url: String) {
                logDebug("onRedirectionFailed---$url")
            }

            override fun onInterceptDefaultLoadingDialog(): Boolean {
                return false
            }
        }
        nativeHandler.setTrackingListener(nativeTrackingListener)
        // The load is started by the bid token from an earlier successful bid, and it reports its
        // result only through the listeners set above.
        nativeHandler.bidLoad(bidToken)
    }

    /**
     * Always overwrites the "placement" entry in what is sent. Nothing is sent while callback is null.
     */
    fun notifyCallback(
        methodName: String,
        placement: String,
        param: Map<String, Any?>
    ) {
        callback?.invokeMethod(methodName, param + ("placement" to placement))
    }

    @Synchronized
    private fun decrementLoading(placement: String, placementId: String, unitId: String) {
        // The count is clamped at zero, so an extra release cannot make it negative.
        val count = (loadingCounts[buildKey(placement, placementId, unitId)] ?: 0) - 1
        loadingCounts[buildKey(placement, placementId, unitId)] = count.coerceAtLeast(0)
    }

    @Synchronized
    private fun incrementLoading(placement: String, placementId: String, unitId: String) {
        val count = (loadingCounts[buildKey(placement, placementId, unitId)] ?: 0) + 1
        loadingCounts[buildKey(placement, placementId, unitId)] = count.coerceAtLeast(0)
    }

    /**
     * The message carries the three key parts, so that TimeoutHandler can rebuild the key on its
     * own.
     */
    private fun scheduleTimeout(placement: String, placementId: String, unitId: String, requestId: Int) {
        val message = Message.obtain()
        message.what = requestId
        message.obj = mutableMapOf<String, Any>().apply {
            put("placement", placement)
            put("unitId", unitId)
            put("placementId", placementId)
        }
        // After 30 seconds with no reply, TimeoutHandler frees the slot this request claimed.
        timeoutHandler.sendMessageDelayed(message, 30000L)
    }

    @Synchronized
    fun hasBids(placement: String): Boolean {
        // Reads only BidCache; loading counts are not part of the answer.
        return BidCache.getBidList(placement).isNotEmpty()
    }

    @Synchronized
    fun getBidList(placement: String): List<BidAd> {
        return BidCache.getBidList(placement)
    }

    /**
     * The id is looked up in both the bid list and the native list, and a match in either one is
     * removed from its list and destroyed.
     */
    @Synchronized
    fun destroyAd(adId: String) {
        val biddingAd = BidCache.findBidAd(adId)
        if (biddingAd != null) {
            BidCache.bidAds().remove(biddingAd)
            biddingAd.destroy()
            logDebug("destroyAd() adId:$adId")
        }

        val nativeAd = BidCache.findNativeAd(adId)
        if (nativeAd != null) {
            BidCache.nativeAds().remove(nativeAd)
            nativeAd.destroy()
            logDebug("destroyAd() adId:$adId")

        }
    }

    @Synchronized
    fun showAd(adId: String, context: Context, type: Int, adContainer: FrameLayout): BidAd? {
        // Returns null when the id is not in the cache; in that case nothing is shown and only a
        // log line is written.
        val biddingAd = BidCache.findAd(adId)

        if (biddingAd == null) {
            logDebug("biddingAd is null adId:$adId")
        }
        biddingAd?.show(context, type, adContainer)
        return biddingAd
    }

    /**
     * Tells whether the timeout was still waiting while it removes it, so only the first of reply
     * or timeout frees the slot.
     */
    private fun cancelTimeout(requestId: Int): Boolean {
        val pending = timeoutHandler.hasMessages(requestId)
        timeoutHandler.removeMessages(requestId)
        return pending
    }

    // Releases the loading slot of a bid request that got no answer in time
    class TimeoutHandler : Handler(Looper.myLooper()!!) {
        /**
         * A message whose obj is not a map of three strings throws in the casts below; the error
         * is caught and ignored, and no slot is freed.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                val param = msg.obj as Map<*, *>
                val placementId = param["placementId"] as String
                val placement = param["placement"] as String
                val unitId = param["unitId"] as String

                getInstance().decrementLoading(placement, placementId, unitId)
            } catch (ex: Exception) {
            }
        }

    }

    companion object {
        /**
         * Built once on first use; the SYNCHRONIZED mode means concurrent first calls share one
         * instance.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NativeBidManager() }

        fun getInstance(): NativeBidManager {
            return lazyInstance.value
        }

        val instance: NativeBidManager
            /**
             * Java callers see this getter as obtain(), and it returns the same instance as
             * getInstance().
             */
            @JvmName("obtain") get() = getInstance()
    }

}
