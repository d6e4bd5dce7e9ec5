/*
 * Requests native ads from the Bigo SDK per placement and slot and stores each result in
 * NativeAdCache. loadAd starts a request only while the loaded and in-flight ads for that pair are
 * fewer than maxCacheCnt. A per-pair loading count rises when a request starts and falls when its
 * load or error callback arrives or its 30 s timeout fires. Load, failure and click events go to
 * Flutter through the MethodChannel given to setCallback; before that, or once it is null, they
 * are dropped. showAd takes a cached ad and renders it, and destroyAd removes and releases an ad
 * from either list.
 */
package ads.nativecache

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import io.flutter.plugin.common.MethodChannel
import bigo.bidding.BigoAdUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.NativeAd
import sg.bigo.ads.api.NativeAdLoader
import sg.bigo.ads.api.NativeAdRequest

class NativeAdPreloader {
    companion object {
        /**
         * Created lazily under a lock, so concurrent first calls get one preloader; Java code
         * reaches it through obtain().
         */
        val instance: NativeAdPreloader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NativeAdPreloader()
        }

        @JvmName("obtain")
        fun getInstance() = instance
    }

    private var callback: MethodChannel? = null
    /**
     * Each request takes the next value, the first being 2, and that value names the request's
     * timeout message.
     */
    private var requestIdGenerator = AtomicInteger(1)
    private var maxCacheCnt = 3 // 默认缓存广告数量设置为 3

    /**
     * In-flight request count per placement and slot, keyed by loadingKey.
     */
    private val loadingAdCount = ConcurrentHashMap<String, Int>()

    // 加载超时处理
    private val delayHandler = DelayTaskHandler()
    /**
     * Binds to the Looper of the thread that first builds the preloader; myLooper()!! throws if
     * that thread has no Looper.
     */
    class DelayTaskHandler : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            BigoAdUtils.logDebug("DelayTaskHandler handleMessage() msg$msg")
            try {
                // A message whose obj is not the map built by scheduleTimeout throws here and is
                // ignored.
                val params: Map<*, *> = msg.obj as Map<*, *>
                val slotId = params["slotId"] as String
                val placement = params["placement"] as String
                instance.decrementLoading(placement, slotId)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * If neither load callback arrives within 30 s, the slot's loading count is lowered so loadAd
     * can request again. The message code is reqId, so cancelTask removes only this request's
     * timeout, and tells whether it was still pending.
     */
    private fun scheduleTimeout(placement: String, slotId: String, reqId: Int) {
        val message = Message.obtain()
        message.what = reqId
        val params = mutableMapOf<String, Any>()
        params["placement"] = placement
        params["slotId"] = slotId
        message.obj = params
        delayHandler.sendMessageDelayed(message, 30 * 1000L)
    }

    private fun cancelTask(reqId: Int): Boolean {
        // The check has to come before the removal, since afterwards hasMessages would always be
        // false.
        val pending = delayHandler.hasMessages(reqId)
        delayHandler.removeMessages(reqId)
        return pending
    }

    private fun loadingKey(placement: String, slotId: String): String {
        return "${placement}_$slotId"
    }

    @Synchronized
    private fun incrementLoading(placement: String, slotId: String) {
        loadingAdCount[loadingKey(placement, slotId)] = (loadingAdCount[loadingKey(placement, slotId)] ?: 0).plus(1).coerceAtLeast(0)
    }

    @Synchronized
    private fun decrementLoading(placement: String, slotId: String) {
        // The count stops at zero. A result that arrives after its timeout has already fired
        // finds the timeout gone and does not lower it again.
        loadingAdCount[loadingKey(placement, slotId)] = (loadingAdCount[loadingKey(placement, slotId)] ?: 0).minus(1).coerceAtLeast(0)
    }

    fun setCallback(callback: MethodChannel?) {
        this.callback = callback
    }

    @Synchronized
    fun loadAd(placement: String, slotId: String) {
        val loadedCnt = NativeAdCache.countAds(placement, slotId)
        val loadingCnt = loadingAdCount[loadingKey(placement, slotId)] ?: 0
        BigoAdUtils.logDebug("loadAd() 加载中的广告数和已加载的广告数 loadedCount:${loadedCnt} loadingCount:${loadingCnt} maxCacheCnt:${maxCacheCnt}")
        // Example: with 2 ads loaded, 1 loading and the default cap of 3, no request is made.
        // Taken ads do not count, so showing one frees room.
        if (loadedCnt + loadingCnt >= maxCacheCnt) {
            BigoAdUtils.logDebug("loadAd() 加载中的广告数和已加载的广告数达到最大值 loadedCount:${loadedCnt} loadingCount:${loadingCnt} maxCacheCnt:${maxCacheCnt}")
            return
        }
        // Counted before the SDK call, so the cap check in a following loadAd includes this
        // request.
        incrementLoading(placement, slotId)
        val reqId = requestIdGenerator.addAndGet(1)
        //开始请求广告
        val adRequest = NativeAdRequest.Builder().withSlotId(slotId).build()
        val nativeAdLoader = NativeAdLoader.Builder()
            .withAdLoadListener(object : AdLoadListener<NativeAd> {
                override fun onAdLoaded(ad: NativeAd) {
                    if (cancelTask(reqId)) decrementLoading(placement, slotId)
                    val adObj = CachedNativeAd(placement, slotId, ad)
                    // The listener is set before the ad is cached or shown, so clicks on any
                    // rendered view are reported with this ad's map.
                    ad.adInteractionListener = object : AdInteractionListener {
                        override fun onAdImpression() {
                            // 视频广告展示时静音
                            if (ad.creativeType == NativeAd.CreativeType.VIDEO) {
                                ad.videoController?.mute(true)
                            }
                        }

                        override fun onAdOpened() {
                        }

                        override fun onAdClicked() {
                            invokeCallback("onNativeAdClicked", placement, BigoAdUtils.buildAdMap(adObj))
                        }

                        override fun onAdClosed() {
                        }

                        override fun onAdError(error: AdError) {
                        }
                    }
                    BigoAdUtils.logDebug("onAdLoaded() ad:${BigoAdUtils.buildAdMap(adObj)}}")
                    // Cached before the event is sent, so a showAd issued in response to
                    // onNativeAdLoaded finds the ad.
                    NativeAdCache.addAd(adObj)
                    invokeCallback("onNativeAdLoaded", placement, BigoAdUtils.buildAdMap(adObj))
                }

                override fun onError(error: AdError) {
                    if (cancelTask(reqId)) decrementLoading(placement, slotId)
                    BigoAdUtils.logDebug("onLoadError() error:${BigoAdUtils.buildErrorInfo(error)}}")
                    invokeCallback("onNativeAdLoadFailed", placement, BigoAdUtils.buildErrorInfo(error))
                }
            })
            .build()
        nativeAdLoader.loadAd(adRequest)
        scheduleTimeout(placement, slotId, reqId)
    }

    fun invokeCallback(methodName: String, placement: String, param: Map<String, Any?>) {
        // Sends the caller's map with placement added, overwriting any existing value.
        callback?.invokeMethod(methodName, param + ("placement" to placement))
    }

    @Synchronized
    fun showAd(adId: String, context: Context, type: Int, adContainer: FrameLayout): CachedNativeAd? {
        // Taking moves the ad to takenAds, where it no longer counts toward the slot's cap and
        // stays until destroyAd.
        val biddingAd = NativeAdCache.takeAd(adId)
        if (biddingAd == null) {
            BigoAdUtils.logDebug("biddingAd is null adId:${adId}")
        }
        biddingAd?.renderInto(context, type, adContainer)
        return biddingAd
    }

    @Synchronized
    fun hasCachedAds(placement: String): Boolean {
        return NativeAdCache.findByPlacement(placement).isNotEmpty()
    }

    @Synchronized
    fun getCachedAds(placement: String): List<CachedNativeAd> {
        // Returns loaded ads only, as a new list that later cache changes do not alter.
        return NativeAdCache.findByPlacement(placement)
    }

    @Synchronized
    fun destroyAd(adId: String) {
        // Both lists are checked, and each match is removed before the SDK ad is released; an
        // unknown id does nothing.
        NativeAdCache.findTakenAd(adId)?.let { biddingAd ->
            NativeAdCache.takenAds.remove(biddingAd)
            biddingAd.destroy()
            BigoAdUtils.logDebug("destroyAd() adId:$adId")
        }
        NativeAdCache.findLoadedAd(adId)?.let { biddingAd ->
            NativeAdCache.loadedAds.remove(biddingAd)
            biddingAd.destroy()
            BigoAdUtils.logDebug("destroyAd() adId:$adId")
        }
    }
}
