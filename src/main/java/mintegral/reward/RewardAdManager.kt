/*
 * Bridges Flutter calls to the Mintegral bidding reward-video SDK, one state set per
 * placementId/unitId pair. The intended order is requestAdBid, then loadAd, then showAd. A
 * successful bid stores a BidResponsed, which loadAd passes to the handler as its token. A load
 * success stores MBridgeIds for that key, which showAd consumes before showing. Every outcome is
 * reported to Flutter through FlutterEventManager under "RewardedVideoCall". Closing the ad, a
 * load failure or a show failure clears the key's state, so the next ad needs a fresh bid.
 */
package mintegral.reward

import android.content.Context
import android.text.TextUtils
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import mintegral.bridge.FlutterEventManager
import mintegral.bridge.MintegralUtils

/**
 * Keeps six maps, all keyed by the same "placementId_unitId" string and shared by every listener
 * callback this class installs.
 */
class RewardAdManager {

    companion object {
        /**
         * Created lazily under a lock, so every plugin call works on this one set of maps.
         */
        val instance: RewardAdManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RewardAdManager()
        }
    }

    /**
     * Created on the first load for a key and never removed by clearState, so later loads reuse
     * the same SDK handler.
     */
    private val rewardVideoHandlers = mutableMapOf<String, MBBidRewardVideoHandler>()
    /**
     * An entry means the current bid's ad has loaded and has not been shown yet; showAd removes
     * it.
     */
    private val loadedIds = mutableMapOf<String, MBridgeIds>()
    /**
     * 0 means free and 1 means a load is in flight; a missing entry counts as 0.
     */
    private val loadStates = mutableMapOf<String, Int>()
    /**
     * Set to 1 while a bid request is outstanding and back to 0 on success or failure.
     */
    private val bidStates = mutableMapOf<String, Int>()
    private val bidManagers = mutableMapOf<String, BidManager>()
    /**
     * Holds the latest successful bid; loadAd loads from its token and onLoadSuccess checks
     * incoming loads against it.
     */
    private val bidResponses = mutableMapOf<String, BidResponsed>()


    /**
     * Resets the key's load and bid progress but keeps the cached handler and bid manager; used by
     * destroyRewardAd and before each new bid.
     */
    fun clearState(placementId: String, unitId: String) {
        // For example, placementId "p1" and unitId "u1" give the key "p1_u1".
        val key = "${placementId}_${unitId}"
        loadedIds.remove(key)
        bidResponses.remove(key)
        loadStates.remove(key)
        bidStates.remove(key)
    }

    private fun getRewardVideoHandler(context: Context, placementId: String, unitId: String): MBBidRewardVideoHandler {
        val key = "${placementId}_${unitId}"
        return rewardVideoHandlers.getOrPut(key) {
            MBBidRewardVideoHandler(context, placementId, unitId)
        }
    }

    /**
     * Readiness comes from the SDK handler's isBidReady, not from loadedIds; a key that has never
     * been loaded has no handler and reports false.
     */
    fun isAdReady(context: Context, placementId: String, unitId: String): Boolean {
        val key = "${placementId}_${unitId}"
        val handler = rewardVideoHandlers[key]
        val isReady = handler?.isBidReady ?: false
        MintegralUtils.logDebug("Mintegral_RewardAd isAdReady isReady:$isReady placementId:$placementId unitId:$unitId")
        return isReady
    }
    

    /**
     * Fails with code 102 when no bid is stored, re-reports an ad that is already loaded, ignores
     * a repeat call while loading, and otherwise starts a load from the bid token.
     */
    fun loadAd(context: Context, placementId: String, unitId: String) {
        val key = "${placementId}_${unitId}"
        val response = bidResponses[key]
        if (response == null) {
            val errorMap = mapOf(
                "code" to 102,
                "message" to "Mintegral_RewardAd you should request bid before call loadAd()"
            )
            FlutterEventManager.getInstance().sendCallback(
                "RewardedVideoCall",
                "adLoadFailCallback", placementId, unitId, errorMap
            )
            return
        }
        // video is ready now.
        val retIds = loadedIds[key]
        if (retIds != null){
            val idsMap = MintegralUtils.mbridgeIdsToMap(retIds)
            FlutterEventManager.getInstance().sendCallbackMsgToFlutter(
                "RewardedVideoCall",
                "adLoadedCallback", placementId, unitId, idsMap
            )
            loadStates[key] = 0
            MintegralUtils.logDebug("Mintegral_RewardAd  Ad loaded placementId:$placementId unitId:$unitId")

            return
        }

        val state = loadStates[key] ?: 0
        MintegralUtils.logDebug("Mintegral_RewardAd  loadAd() $placementId unitId:$unitId state:$state")
        // 0: free, 1: loading
        if (state == 1) {
            return
        }
        // The state is set before the SDK call so that calls arriving during the load are dropped.
        loadStates[key] = 1
        val rewardVideoHandler = getRewardVideoHandler(context, placementId, unitId)
        // A new listener is installed on every load and captures this call's ids and key for its
        // callbacks.
        rewardVideoHandler.setRewardVideoListener(object : RewardVideoListener {
            override fun onVideoLoadSuccess(ids: MBridgeIds) {
                MintegralUtils.logDebug(
                    "Mintegral_RewardAdonVideoLoadSuccess: ${
                        if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId
                    }  ${ids.unitId}"
                )
            }

            override fun onLoadSuccess(ids: MBridgeIds) {
                // A load for a bid that a newer bid replaced leaves the key unloaded.
                if (ids.bidToken != bidResponses[key]?.bidToken) return
                // showAd checks this entry, so only a load matching the current bid makes the ad
                // showable.
                loadedIds[key] = ids
                val idsMap = MintegralUtils.mbridgeIdsToMap(ids)
                FlutterEventManager.getInstance().sendCallbackMsgToFlutter(
                    "RewardedVideoCall",
                    "adLoadedCallback", placementId, unitId, idsMap
                )
                loadStates[key] = 0
                MintegralUtils.logDebug("Mintegral_RewardAd loaded placementId:$placementId  unitId:$unitId")
                MintegralUtils.logDebug("Mintegral_RewardAdonLoadSuccess: ${if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId}  ${ids.unitId}")
            }

            override fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String) {
                // A failed load also drops the bid response, so a retry needs a new requestAdBid;
                // loadAd alone would report code 102.
                loadStates[key] = 0
                clearState(placementId, unitId)
                val errorMap = mapOf(
                    "code" to 102,
                    "message" to errorMsg
                )
                FlutterEventManager.getInstance().sendCallback(
                    "RewardedVideoCall",
                    "adLoadFailCallback", placementId, unitId, errorMap
                )
                MintegralUtils.logDebug("Mintegral_RewardAd load fail placementId:$placementId unitId:$unitId message:$errorMsg")
            }
            override fun onAdShow(ids: MBridgeIds) {
                val idsMap = MintegralUtils.mbridgeIdsToMap(ids)
                FlutterEventManager.getInstance().sendCallbackMsgToFlutter(
                    "RewardedVideoCall",
                    "adShowSuccessCallback", placementId, unitId, idsMap
                )
                MintegralUtils.logDebug("Mintegral_RewardAd show success placementId:$placementId unitId:$unitId")
                MintegralUtils.logDebug("Mintegral_RewardAdonAdShow:  $ids")
            }

            override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) {
                // Closing wipes the key, so the next ad goes through bid and load again.
                loadStates[key] = 0
                clearState(placementId, unitId)
                val idsMap = MintegralUtils.mbridgeIdsToMap(ids)
                FlutterEventManager.getInstance().sendCallbackMsgToFlutter(
                    "RewardedVideoCall",
                    "adCloseCallback", placementId, unitId, idsMap
                )
                MintegralUtils.logDebug("Mintegral_RewardAd closed success placementId:$placementId, unitId:$unitId")
                MintegralUtils.logDebug("Mintegral_RewardAdonAdClose: $ids$rewardInfo")
            }


            override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
                loadStates[key] = 0
                clearState(placementId, unitId)
                // The error map starts from the ids map, then "code" 103 and the message are
                // written over it.
                val errorMap = MintegralUtils.mbridgeIdsToMap(ids).toMutableMap()
                errorMap["code"] = 103
                errorMap["message"] = errorMsg
                FlutterEventManager.getInstance().sendCallback(
                    "RewardedVideoCall",
                    "adShowFailCallback", placementId, unitId, errorMap
                )
                MintegralUtils.logDebug("Mintegral_RewardAd show fail placementId:$placementId unitId:$unitId, errorMessage:$errorMsg")
                MintegralUtils.logDebug("Mintegral_RewardAdonShowFail: $errorMsg $ids")
            }

            override fun onVideoAdClicked(ids: MBridgeIds) {
                val idsMap = MintegralUtils.mbridgeIdsToMap(ids)
                FlutterEventManager.getInstance().sendCallbackMsgToFlutter(
                    "RewardedVideoCall",
                    "adClickedCallback", placementId, unitId, idsMap
                )

                MintegralUtils.logDebug("Mintegral_RewardAd clicked success placementId:$placementId, unitId:$unitId")
                MintegralUtils.logDebug("Mintegral_RewardAdonVideoAdClicked : ${if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId}  ${ids.unitId}")
            }
            override fun onEndcardShow(ids: MBridgeIds) {
                MintegralUtils.logDebug("Mintegral_RewardAdonEndcardShow : ${if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId}  ${ids.unitId}")
            }
            override fun onVideoComplete(ids: MBridgeIds) {
                MintegralUtils.logDebug("Mintegral_RewardAdonVideoComplete : ${if (TextUtils.isEmpty(ids.placementId)) "" else ids.placementId}  ${ids.unitId}")
            }
        })
        // Uses the token from the bid stored for this key.
        rewardVideoHandler.loadFromBid(response.bidToken)
    }

    /**
     * Does nothing while a bid for the key is outstanding; otherwise it clears the previous load
     * and bid results before bidding again.
     */
    fun requestAdBid(placementId: String, unitId: String) {
        val key = "${placementId}_${unitId}"
        val state = bidStates[key] ?: 0
        if (state == 0) {
            clearState(placementId, unitId)
            bidStates[key] = 1
            // Reuses a manager already in bidManagers; otherwise it builds one and attaches the
            // listener.
            val bidManager = bidManagers[key] ?: BidManager(placementId, unitId).apply {
                setBidListener(object : BidListennning {
                    override fun onSuccessed(bidResponsed: BidResponsed) {
                        // Storing the response here is what lets loadAd proceed; Flutter receives
                        // only the price and the bid id.
                        bidResponses[key] = bidResponsed
                        bidStates[key] = 0
                        val data = mutableMapOf<String, Any>()
                        data["price"] = bidResponsed.price
                        data["bid"] = bidResponsed.bidId
                        FlutterEventManager.getInstance().sendCallbackMsgToFlutter(
                            "RewardedVideoCall",
                            "adBidSuccessCallback", placementId, unitId, data
                        )
                        MintegralUtils.logDebug("Mintegral_RewardAd requestAdBid() onSuccessed placementId:$placementId, unitId:$unitId")

                      }

                    override fun onFailed(message: String?) {
                        // Frees the bid state so the key can bid again; a null message is sent as
                        // an empty string.
                        bidStates[key] = 0
                        val errorMap = mapOf(
                            "code" to 103,
                            "message" to (message ?: "")
                        )
                        FlutterEventManager.getInstance().sendCallback(
                            "RewardedVideoCall",
                            "adBidFailCallback", placementId, unitId, errorMap
                        )
                        MintegralUtils.logDebug("Mintegral_RewardAd requestAdBid() onFailed placementId:$placementId, unitId:$unitId  error:$errorMap")
                    }
                })
            }
            bidManager.bid()
        }

    }

    /**
     * Removing the loadedIds entry before showing means a second showAd without a new load fails
     * with code 103.
     */
    fun showAd(context: Context, placementId: String, unitId: String) {
        val key = "${placementId}_${unitId}"
        val rewardVideoHandler = rewardVideoHandlers[key]
        val retIds = loadedIds.remove(key)
        if (retIds !=  null){
            rewardVideoHandler?.showFromBid()
        } else {
            val errorMap = mutableMapOf<String,Any>(
                "code" to 103,
                "message" to "Mintegral_RewardAd not ready, placementId:$placementId unitId:$unitId"
            )
            FlutterEventManager.getInstance().sendCallback(
                "RewardedVideoCall",
                "adShowFailCallback", placementId, unitId, errorMap
            )
            MintegralUtils.logDebug("Mintegral_RewardAd show fail placementId:$placementId unitId:$unitId code:${errorMap["code"]} message:${errorMap["message"]} ")
        }
    }

}
