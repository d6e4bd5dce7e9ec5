/*
 * Drives the Mintegral bid, load and show cycle for interstitial ads and reports each stage to
 * Flutter through FlutterEventManager. All state lives in maps keyed by placement id and unit id
 * joined with an underscore, so placement "p1" with unit "u1" uses key "p1_u1". Calls must come in
 * order. requestBid stores a BidResponsed on success. loadAd then loads from that bid token and
 * stores the returned MBridgeIds. showAd consumes those ids. A close, a show failure or a resource
 * load failure wipes the stored bid, so the next cycle must start again with requestBid.
 */
package mintegral.interstitial

import android.content.Context
import android.text.TextUtils

import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

import mintegral.bridge.FlutterEventManager
import mintegral.bridge.MintegralUtils

/**
 * Mintegral全屏广告类
 *
 */
class InterstitialAdManager private constructor() {

    /**
     * Holds one ad handler per key, created on the first load and kept for the life of the
     * singleton; removeState leaves it in place.
     */
    private val mAdMap = mutableMapOf<String, MBBidNewInterstitialHandler>()
    /**
     * Ids delivered by a successful load; their presence means a loaded ad that has not yet been
     * shown, and showAd removes them.
     */
    private val mAdIdMap = mutableMapOf<String, MBridgeIds>()

    // 广告的加载状态，0、1
    private val mLoadStateMap = mutableMapOf<String, Int>()

    // 广告的请求Bid状态
    private val mBidStateMap = mutableMapOf<String, Int>()
    /**
     * One BidManager per key, reused by later bids for that key; its listener is attached only
     * when it is created.
     */
    private val mRequestBidMap = mutableMapOf<String, BidManager>()
    /**
     * Latest successful bid per key; loadAd refuses to run without it, and the load-success check
     * compares against its token.
     */
    private val mBidResponseMap = mutableMapOf<String, BidResponsed>()

    /**
     * Resets a key to its pre-bid state by dropping the loaded ids, the stored bid and both
     * progress flags, while keeping the cached handler and BidManager.
     */
    fun removeState(slotId: String, unitId:String) {
        val key = "${slotId}_$unitId"
        mAdIdMap.remove(key)
        mBidResponseMap.remove(key)
        mLoadStateMap.remove(key)
        mBidStateMap.remove(key)
    }

    // 获取广告实例
    private fun getOrCreateAdInstance(
        context: Context, slotId: String, unitId:String
    ): MBBidNewInterstitialHandler {
        val key = "${slotId}_$unitId"
        // Reuses the cached handler when one exists, so the context passed on later calls is not
        // used.
        return mAdMap[key] ?: let {
            MBBidNewInterstitialHandler(context, slotId, unitId).also {
                mAdMap[key] = it
            }
        }
    }

    // 判断是否准备好
    fun isAdReady(context: Context, slotId: String, unitId: String): Boolean {
        val key = "${slotId}_$unitId"
        val ad = mAdMap[key]
        // Reports the handler's own bid readiness; a key whose handler was never created yields
        // false.
        val isReady = ad?.isBidReady ?: false

        MintegralUtils.logDebug("Mintegral_InterstitialAd isAdReady isReady:$isReady placementId:$slotId unitId:$unitId")
        return isReady
    }

    // 加载广告
    fun loadAd(context: Context, slotId: String, unitId: String) {
        val key = "${slotId}_$unitId"
        val bidResponsed = mBidResponseMap[key]
        // Without a stored bid there is nothing to load from, so the key is reset and failure code
        // 102 is sent. This happens, for example, when loadAd is called after an ad was closed,
        // because closing discards the bid.
        if (bidResponsed == null) {
            removeState(slotId, unitId)
            val errorInfo = mutableMapOf<String, Any?>()
            errorInfo["code"] = 102
            errorInfo["message"] = "Mintegral_InterstitialAd you should request bid before call loadAd()"
            FlutterEventManager.instance.sendCallback(
                "InterstitialCall", "adLoadFailCallback", slotId, unitId, errorInfo
            )
            return
        }

        val adIds = mAdIdMap[key]
        // An ad that is already loaded and not yet shown is reported as loaded again instead of
        // being reloaded.
        if (adIds != null) {
            // 广告已加载，且未被使用
            val adInfo = MintegralUtils.mbridgeIdsToMap(adIds)
            FlutterEventManager.instance.sendCallbackMsgToFlutter(
                "InterstitialCall", "adLoadedCallback", slotId, unitId, adInfo
            )

            mLoadStateMap[key] = 0
            MintegralUtils.logDebug("Mintegral_InterstitialAd  Ad loaded placementId:$slotId unitId:$unitId")
            return
        }

        val loadState = mLoadStateMap[key] ?: 0
        MintegralUtils.logDebug("Mintegral_InterstitialAd  loadAd() $slotId unitId:$unitId state:$loadState")
        // A second loadAd while a load is in flight returns with no callback, and the first load's
        // outcome answers both calls.
        if (loadState == 1) {
            // 广告正在下载中
            return
        }

        // Set before the load starts so overlapping calls hit the check above; the load-success
        // and failure callbacks reset it to 0.
        mLoadStateMap[key] = 1
        val ad = getOrCreateAdInstance(context, slotId, unitId)
        // A fresh listener replaces the previous one on each load, capturing this call's key, slot
        // and unit.
        ad.setInterstitialVideoListener(object : NewInterstitialListener {
            override fun onLoadCampaignSuccess(ids: MBridgeIds) {
                // A load for a bid that a newer bid replaced leaves the pair unloaded.
                if (ids.bidToken != mBidResponseMap[key]?.bidToken) return
                mAdIdMap[key] = ids

                val adInfo = MintegralUtils.mbridgeIdsToMap(ids)
                FlutterEventManager.instance.sendCallbackMsgToFlutter(
                    "InterstitialCall", "adLoadedCallback", slotId, unitId, adInfo
                )

                mLoadStateMap[key] = 0
                MintegralUtils.logDebug("Mintegral_InterstitialAd loaded placementId:$slotId  unitId:$unitId")
                MintegralUtils.logDebug("Mintegral_InterstitialAd"+"onLoadSuccess: ${if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId}  ${ids.unitId}")
            }

            override fun onResourceLoadSuccess(ids: MBridgeIds) {
                MintegralUtils.logDebug("Mintegral_InterstitialAd"+"onVideoLoadSuccess: ${if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId}  ${ids.unitId}")
            }

            // A resource failure resets the key, including the bid, so a retry needs requestBid
            // before loadAd.
            override fun onResourceLoadFail(ids: MBridgeIds, msg: String) {
                mLoadStateMap[key] = 0

                removeState(slotId, unitId)

                val errorInfo = mutableMapOf<String, Any?>()
                errorInfo["code"] = 102
                errorInfo["message"] = msg
                FlutterEventManager.instance.sendCallback(
                    "InterstitialCall",
                    "adLoadFailCallback",
                    slotId,
                    unitId,
                    errorInfo
                )

                MintegralUtils.logDebug("Mintegral_InterstitialAd load fail placementId:$slotId unitId:$unitId message:$msg")
            }

            override fun onVideoComplete(ids: MBridgeIds) {
                MintegralUtils.logDebug("Mintegral_InterstitialAd"+"onVideoComplete : ${if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId}  ${ids.unitId}")
            }

            // A show failure also discards the bid; the SDK's ids are merged with code 103 and the
            // message before being sent.
            override fun onShowFail(ids: MBridgeIds, msg: String) {
                mLoadStateMap[key] = 0
                removeState(slotId, unitId)

                val retInfo = MintegralUtils.mbridgeIdsToMap(ids).toMutableMap()
                retInfo["code"] = 103
                retInfo["message"] = msg
                FlutterEventManager.instance.sendCallback(
                    "InterstitialCall", "adShowFailCallback", slotId, unitId, retInfo
                )
                MintegralUtils.logDebug("Mintegral_InterstitialAd show fail placementId:$slotId unitId:$unitId, errorMessage:$msg")
            }

            override fun onAdShow(ids: MBridgeIds) {
                val adInfo = MintegralUtils.mbridgeIdsToMap(ids)
                FlutterEventManager.instance.sendCallbackMsgToFlutter(
                    "InterstitialCall", "adShowSuccessCallback", slotId, unitId, adInfo
                )
                MintegralUtils.logDebug("Mintegral_InterstitialAd show success placementId:$slotId unitId:$unitId")
            }

            override fun onAdCloseWithNIReward(ids: MBridgeIds, info: RewardInfo) {}

            override fun onAdClose(ids: MBridgeIds, info: RewardInfo) {
                // 广告关闭，清空当前的状态
                mLoadStateMap[key] = 0
                // removeState drops the bid too, so the next show for this key needs a full
                // requestBid and loadAd cycle.
                removeState(slotId, unitId)

                val adInfo = MintegralUtils.mbridgeIdsToMap(ids)
                FlutterEventManager.instance.sendCallbackMsgToFlutter(
                    "InterstitialCall",
                    "adCloseCallback",
                    slotId,
                    unitId,
                    adInfo
                )
                MintegralUtils.logDebug("Mintegral_InterstitialAd closed success placementId:$slotId, unitId:$unitId")
            }

            override fun onAdClicked(ids: MBridgeIds) {
                val adInfo = MintegralUtils.mbridgeIdsToMap(ids)
                FlutterEventManager.instance.sendCallbackMsgToFlutter(
                    "InterstitialCall",
                    "adClickedCallback",
                    slotId,
                    unitId,
                    adInfo
                )
                MintegralUtils.logDebug("Mintegral_InterstitialAd clicked success placementId:$slotId, unitId:$unitId")
            }

            override fun onEndcardShow(ids: MBridgeIds) {
                MintegralUtils.logDebug("Mintegral_InterstitialAd"+"onEndcardShow : ${if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId}  ${ids.unitId}")
            }
        })
        // Loads the creative tied to the stored bid token; the outcome arrives through the
        // listener above.
        ad.loadFromBid(bidResponsed.bidToken)
    }

    // 请求广告Bid
    fun requestBid(placementId: String, unitId: String) {
        val key = "${placementId}_$unitId"
        val bidState = mBidStateMap[key] ?: 0
        // Bidding starts only when no bid is in flight for the key; a duplicate request while the
        // state is 1 is ignored without any callback.
        if (bidState == 0) {
            // Clearing first discards any earlier bid and loaded ids, so an unshown ad from the
            // previous bid can no longer be shown.
            removeState(placementId, unitId)
            mBidStateMap[key] = 1
            var bidManager = mRequestBidMap[key]
            // The listener is attached only once, when the BidManager is created, and captures the
            // key from that first call; later calls for the same key produce the same key.
            if (bidManager == null) {
                bidManager = BidManager(placementId, unitId).also {
                    it.setBidListener(object : BidListennning {
                        // Resetting the flag lets a new requestBid start. The stored bid was
                        // already cleared by the reset above, so a loadAd now fails with code 102.
                        override fun onFailed(error: String?) {
                            mBidStateMap[key] = 0

                            val errorInfo = mutableMapOf<String, Any?>()
                            errorInfo["code"] = 103
                            errorInfo["message"] = error ?: ""
                            FlutterEventManager.instance.sendCallback(
                                "InterstitialCall",
                                "adBidFailCallback",
                                placementId,
                                unitId,
                                errorInfo
                            )
                            MintegralUtils.logDebug("Mintegral_InterstitialAd requestAdBid() onFailed placementId:$placementId, unitId:$unitId  error:$errorInfo")
                        }

                        // Storing the response is what enables loadAd; only the price and bid id
                        // are passed to Flutter, not the token.
                        override fun onSuccessed(bidResponsed: BidResponsed) {
                            mBidResponseMap[key] = bidResponsed
                            mBidStateMap[key] = 0

                            val bidInfo = mutableMapOf<String, Any?>()
                            bidInfo["price"] = bidResponsed.price
                            bidInfo["bid"] = bidResponsed.bidId
                            FlutterEventManager.instance.sendCallbackMsgToFlutter(
                                "InterstitialCall",
                                "adBidSuccessCallback",
                                placementId,
                                unitId,
                                bidInfo
                            )
                            MintegralUtils.logDebug("Mintegral_InterstitialAd requestAdBid() onSuccessed placementId:$placementId, unitId:$unitId")
                        }
                    })
                }
            }
            bidManager.bid()
        }
    }

    // 显示广告
    fun showAd(context: Context, slotId: String, unitId:String) {
        val key = "${slotId}_$unitId"
        val ad = mAdMap[key]
        // Removing the ids before showing makes each loaded ad showable once; a second showAd
        // fails with code 103 unless a new load has succeeded.
        if (mAdIdMap.remove(key) != null) {
            ad?.showFromBid()
        } else {
            val errorInfo = mutableMapOf<String, Any?>()
            errorInfo["code"] = 103
            errorInfo["message"] = "Mintegral_InterstitialAd not ready, placementId:$slotId unitId:$unitId"
            FlutterEventManager.instance.sendCallback(
                "InterstitialCall", "adShowFailCallback", slotId, unitId, errorInfo
            )

            MintegralUtils.logDebug(
                "Mintegral_InterstitialAd show fail placementId:$slotId unitId:$unitId code:${errorInfo["code"]} message:${errorInfo["message"]} "
            )
        }
    }

    /**
     * One lazily created instance, so all plugin calls share these maps.
     */
    companion object {
        val instance: InterstitialAdManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { InterstitialAdManager() }
    }
}
