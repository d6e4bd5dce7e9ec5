/*
 * Loads AppLovin MAX native ads per placement and ad unit, caps how many are loaded or in flight,
 * and reports each outcome to the BidEventCallback as a named event with a map payload. init or
 * setSdk must run before loadAd or getSdk, because sdk is lateinit and would throw. loadAd counts
 * the request in loadingCounts, arms a 30 second timeout message keyed by a fresh request id, and
 * starts the loader. Whichever comes first, a load callback or the timeout, gives the slot back,
 * and loaded ads go into AdStore. renderAd, destroyAd and the lookup methods then work on AdStore
 * under this object's lock.
 */
package ads.nativebidding

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import bridge.BidEventCallback
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

class NativeAdManager private constructor() {
    private lateinit var sdk: AppLovinSdk
    private var listener: BidEventCallback? = null

    /**
     * In-flight request count per buildKey key. loadAd adds it to AdStore's loaded count and
     * checks the sum against maxCacheCount.
     */
    private val loadingCounts = ConcurrentHashMap<String, Int>()
    /**
     * Request ids double as Message.what for the timeouts. The first loadAd gets 2, because
     * addAndGet increments before it returns.
     */
    private val requestIdCounter = AtomicInteger(1)

    private var maxCacheCount: Int = 3
    private var debugEnabled: Boolean = false

    /**
     * Bound to the looper of the thread that first calls getInstance, so timeouts run on that
     * thread. If that thread has no Looper, the !! throws.
     */
    private val timeoutHandler = MessageHandler()

    class MessageHandler : Handler(Looper.myLooper()!!) {
        // A message whose obj is not a map is ignored. A map missing either key throws on the
        // cast, the exception is swallowed, and the count is left unchanged.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                val obj = msg.obj
                if (obj !is Map<*, *>) {
                    return
                }
                val placement = obj["placement"] as String
                val unitId = obj["unitId"] as String
                getInstance().decrementLoading(placement, unitId)

            } catch (e: Exception) {
                // Malformed timeout message; ignore.
            }
        }
    }


    /**
     * Uses the application context for both the settings and the SDK instance. loadAd refuses to
     * load until sdk.isInitialized reports true.
     */
    fun init(context: Context, appKey: String, maxCacheCount: Int, debugEnabled: Boolean) {
        sdk = AppLovinSdk.getInstance(
            appKey,
            AppLovinSdkSettings(context.applicationContext),
            context.applicationContext
        )
        sdk.initializeSdk()

        this.maxCacheCount = maxCacheCount
        this.debugEnabled = debugEnabled
    }

    fun getSdk(): AppLovinSdk {
        return sdk
    }

    /**
     * Replaces the SDK instance without initializing it and without changing the cache limit or
     * the debug flag.
     */
    fun setSdk(sdk: AppLovinSdk) {
        this.sdk = sdk
    }


    fun isDebugEnabled() : Boolean{
        return debugEnabled
    }

    fun setListener(listener: BidEventCallback?) {
        this.listener = listener
    }

    /**
     * For example, placement "feed" and unit "abc" give "feed_abc".
     */
    fun buildKey(placement: String, unitId: String): String {
        return placement + "_" + unitId
    }

    // Releases the loading slot if the request has not finished after 30 seconds.
    fun scheduleTimeout(placement: String, unitId: String, what: Int) {
        val message = Message.obtain()
        message.what = what
        message.obj = mapOf("placement" to placement, "unitId" to unitId)
        timeoutHandler.sendMessageDelayed(message, 30000)
    }

    /**
     * Reports whether this request's timeout was still pending, so the caller decrements only when
     * the timeout has not already done it. Removing by what affects only this request because each
     * id is handed out once.
     */
    private fun removeTimeout(requestId: Int): Boolean {
        val pending = timeoutHandler.hasMessages(requestId)
        timeoutHandler.removeMessages(requestId)
        return pending
    }

    @Synchronized
    fun decrementLoading(placement: String, unitId: String) {
        // The count is clamped at zero. A load callback that comes after its timeout finds the
        // timeout gone and does not decrement again.
        val n = (loadingCounts[buildKey(placement, unitId)] ?: 0) - 1
        loadingCounts[buildKey(placement, unitId)] = max(0, n)
    }

    @Synchronized
    fun incrementLoading(placement: String, unitId: String) {
        val n = (loadingCounts[buildKey(placement, unitId)] ?: 0) + 1
        loadingCounts[buildKey(placement, unitId)] = max(0, n)
    }

    @Synchronized
    fun destroyAd(adId: String) {
        val adStore = AdStore.getInstance()
        adStore.findPendingAd(adId)?.let {
            adStore.pendingAds.remove(it)
            it.destroy()
            AdDataMapper.instance.log("destroyAd() adId:" + adId)
        }
        adStore.findReadyAd(adId)?.let {
            adStore.readyAds.remove(it)
            it.destroy()
            AdDataMapper.instance.log("destroyAd() adId:" + adId)
        }
    }


    @Synchronized
    fun isAdUsable(adId: String): Boolean {
        val ad = AdStore.getInstance().findReadyAd(adId)
        return !(ad != null && !ad.isUsable)
    }

    @Synchronized
    fun hasAds(placement: String): Boolean {
        return AdStore.getInstance().adsFor(placement).isNotEmpty()
    }

    @Synchronized
    fun getAdsForPlacement(placement: String): MutableList<BiddingAd> {
        return AdStore.getInstance().adsFor(placement)
    }


    @Synchronized
    fun loadAd(placement: String, unitId: String, context: Context) {
        // Before the SDK is ready, the caller gets a load-failed event with errCode -1 and nothing
        // is counted.
        if (!sdk.isInitialized) {
            AdDataMapper.instance.log("loadAd() sdk正在初始化，不去加载广告 ")

            sendEvent(
                "onNativeAdLoadFailed", placement, mutableMapOf(
                    "errCode" to -1,
                    "errMsg" to "正在初始化SDK"
                )
            )
            return
        }

        val loadedCount = AdStore.getInstance().countLoaded(placement, unitId)
        val loadingCount = loadingCounts[buildKey(placement, unitId)] ?: 0
        AdDataMapper.instance
            .log("loadAd() 加载中的广告数和已加载的广告数 loadedCount:${loadedCount} loadingCount:${loadingCount} maxCacheCnt:${maxCacheCount}")
        // For example, maxCacheCount 3 with 2 loaded and 1 loading gives 3 >= 3, so the call
        // returns with only a debug log and no event.
        if (loadingCount + loadedCount >= maxCacheCount) {
            AdDataMapper.instance
                .log("loadAd() 加载中的广告数和已加载的广告数达到最大值 loadedCount:${loadedCount} loadingCount:${loadingCount} maxCacheCnt:${maxCacheCount}")
            return
        }
        // The slot is released by the timeout or by the first load callback that still finds the
        // timeout pending.
        incrementLoading(placement, unitId)

        val requestId = requestIdCounter.addAndGet(1)

        val loader = MaxNativeAdLoader(unitId, sdk, context)

        // Revenue payloads are built from the raw MaxAd, so adId is empty and placement is filled
        // in by sendEvent.
        loader.setRevenueListener { ad ->
            val adDataMapper = AdDataMapper.instance
            adDataMapper.log("setRevenueListener() nativeAd:" + ad + "}")
            val data = adDataMapper.maxAdToMap(ad)
            sendEvent("onAdRevenuePaid", placement, data)
        }

        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, adNative: MaxAd) {
                if (removeTimeout(requestId)) decrementLoading(placement, unitId)

                val biddingAd = BiddingAd(placement, unitId, adNative, loader)
                val adDataMapper = AdDataMapper.instance
                adDataMapper.log("onNativeAdLoaded() ad:" + adDataMapper.adToMap(biddingAd) + "}")

                // The ad is stored before the event is sent, so a receiver reacting to
                // onNativeAdLoaded can already find it in AdStore.
                AdStore.getInstance().addAd(biddingAd)

                sendEvent(
                    "onNativeAdLoaded",
                    placement,
                    adDataMapper.adToMap(biddingAd)
                )
            }

            override fun onNativeAdClicked(nativeAd: MaxAd) {
                val adDataMapper = AdDataMapper.instance
                adDataMapper.log("onNativeAdClicked() ad:" + nativeAd)
                val adMap = adDataMapper.maxAdToMap(nativeAd)
                sendEvent(
                    "onNativeAdClicked",
                    placement,
                    adMap
                )
            }

            override fun onNativeAdExpired(nativeAd: MaxAd) {
                AdDataMapper.instance.log("onNativeAdClicked() nativeAd:" + nativeAd + "}")
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                AdDataMapper.instance
                    .log("onNativeAdLoadFailed() adUnitId:" + adUnitId + "  error:" + error)
                if (removeTimeout(requestId)) decrementLoading(placement, unitId)

                val data: MutableMap<String, Any> = mutableMapOf<String, Any>(
                    "errCode" to error.code,
                )
                // Code 204 reports the error message, and any other code reports
                // adLoadFailureInfo. Both are prefixed by the code and a comma, as in
                // "204,<message>".
                if (error.code == 204) {
                    data["errMsg"] = error.code.toString() + "," + error.message
                } else {
                    data["errMsg"] = error.code.toString() + "," + error.adLoadFailureInfo
                }

                sendEvent(
                    "onNativeAdLoadFailed",
                    placement,
                    data
                )
            }
        })
        // Armed before loader.loadAd, so a callback that arrives during that call still finds a
        // timeout to cancel.
        scheduleTimeout(placement, unitId, requestId)

        loader.loadAd()
    }

    fun sendEvent(
        methodName: String,
        placement: String,
        param: MutableMap<String, Any>
    ) {
        // Mutates the caller's map and overwrites any placement already in it. With no listener
        // set, the event is dropped.
        param["placement"] = placement
        listener?.onEvent(methodName, param)
    }

    @Synchronized
    fun renderAd(
        adId: String,
        context: Context,
        height: Int,
        adContainer: FrameLayout
    ): BiddingAd? {
        // The ad comes from AdStore.takeAd. When no ad matches, the miss is logged and null is
        // returned with nothing rendered.
        val ad = AdStore.getInstance().takeAd(adId)
        if (ad == null) {
            AdDataMapper.instance.log("biddingAd is null adId:" + adId)
        }
        ad?.render(context, height, adContainer)
        return ad
    }

    companion object {

        /**
         * Created once, on the first getInstance call, under a lock. That first caller's thread
         * also fixes the timeout handler's looper.
         */
        private val instance: Lazy<NativeAdManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NativeAdManager() }

        fun getInstance(): NativeAdManager {
            return instance.value
        }
    }
}
