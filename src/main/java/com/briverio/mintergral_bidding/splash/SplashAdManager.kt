/*
 * Keeps per-slot state for bidding on, loading and showing splash ads through the Mintegral SDK,
 * and reports each step to Flutter via FlutterEventManager. Every map is keyed by placementId and
 * unitId joined with an underscore, so "p" and "u" give "p_u". The expected order is requestBid,
 * whose success stores a BidResponsed, then loadAd, which preloads that bid token and stores the
 * MBridgeIds on success, then showAd, which starts SplashActivity to use them up. Handlers and
 * BidManagers persist per slot, while clearPlacement drops the per-round state.
 */
package com.briverio.mintergral_bidding.splash

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.SplashBidRequestParams
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import mintegral.bridge.FlutterEventManager
import mintegral.bridge.MintegralUtils

class SplashAdManager {
    /**
     * Holds one MBSplashHandler per slot, created on first use by getSplashHandler and kept
     * through clearPlacement so later rounds reuse it.
     */
    val handlers: MutableMap<String, MBSplashHandler> = mutableMapOf()
    /**
     * Filled only by a successful load whose token matches the current bid. A non-null entry is
     * what isAdReady and SplashActivity treat as loaded.
     */
    val ids: MutableMap<String, MBridgeIds> = mutableMapOf()
    // 1 while a load or bid request is in flight for the slot, 0 otherwise
    private val loadStates: MutableMap<String, Int> = mutableMapOf()
    private val bidStates: MutableMap<String, Int> = mutableMapOf()

    private val bidManagers: MutableMap<String, BidManager> = mutableMapOf()
    /**
     * Holds the latest successful bid per slot. loadAd will not start without it, and
     * SplashActivity removes it when showing.
     */
    val bidResponses: MutableMap<String, BidResponsed> = mutableMapOf()

    /**
     * Resets the round state for one slot but leaves handlers and bidManagers in place. Removing
     * both state entries also releases any in-flight guard, so the next requestBid or loadAd can
     * start even if an earlier request never called back.
     */
    fun clearPlacement(placementId: String, unitId: String) {
        val slotId = "${placementId}_$unitId"
        ids.remove(slotId)
        bidResponses.remove(slotId)
        loadStates.remove(slotId)
        bidStates.remove(slotId)
    }

    /**
     * Returns the cached handler for the slot or creates and caches one. Listeners set on it later
     * therefore replace those set by earlier loads.
     */
    fun getSplashHandler(
        context: Context,
        placementId: String,
        unitId: String
    ): MBSplashHandler {
        val slotId = "${placementId}_$unitId"
        var splashHandler = handlers[slotId]

        if (splashHandler == null) {
            splashHandler = MBSplashHandler(placementId, unitId)
            handlers[slotId] = splashHandler
        }

        return splashHandler
    }

    fun isAdReady(context: Context, placementId: String, unitId: String): Boolean {
        val slotId = "${placementId}_$unitId"
        // The SDK's own isReady is only logged. The returned answer comes from whether a matching
        // load stored MBridgeIds for the slot.
        val isReady = handlers[slotId]?.isReady ?: false
        MintegralUtils.logDebug("Mintegral_SplashAd isAdReady isReady:${isReady} placementId:${placementId} unitId:${unitId}")
        return ids[slotId] != null
    }

    /**
     * Handles three cases. With no bid yet it reports code 102. With an ad already loaded it
     * re-sends adLoadedCallback without calling the SDK. Otherwise it starts a token preload
     * unless one is already running.
     */
    fun loadAd(context: Context, placementId: String, unitId: String) {
        val slotId = "${placementId}_$unitId"
        val bidResponse = bidResponses[slotId]

        if (bidResponse == null) {
            val error = mutableMapOf<String, Any>()
            error["code"] = 102
            error["message"] = "Mintegral_SplashAd you should request bid before call loadAd()"
            FlutterEventManager.getInstance().sendCallback("SplashCall", "adLoadFailCallback", placementId, unitId, error)

        } else {
            val mbridgeIds = ids[slotId]
            if (mbridgeIds != null) {
                val dataMap = MintegralUtils.mbridgeIdsToMap(mbridgeIds)
                FlutterEventManager.getInstance().sendCallbackMsgToFlutter("SplashCall", "adLoadedCallback", placementId, unitId, dataMap)
                loadStates[slotId] = 0
                MintegralUtils.logDebug("Mintegral_SplashAd  Ad loaded placementId:${placementId} unitId:${unitId}")

            } else {
                // For example, a second loadAd for "p_u" while the first preload is pending finds
                // state 1 and returns with no callback at all.
                val state = loadStates[slotId] ?: 0
                MintegralUtils.logDebug("Mintegral_SplashAd  loadAd() ${placementId} unitId:${unitId} state:${state}")

                if (state != 1) {
                    loadStates[slotId] = 1

                    val splashHandler = getSplashHandler(context, placementId, unitId)

                    // Both listeners are set before preLoadByToken so no callback for this load is
                    // missed. The success check reads bidResponses when the callback fires, not
                    // the bidResponse captured above.
                    splashHandler.setSplashLoadListener(object : MBSplashLoadListener {
                        override fun onLoadSuccessed(mbridgeIds: MBridgeIds, i: Int) {
                            // A load for a bid that a newer bid replaced leaves the slot unloaded.
                            if (mbridgeIds.bidToken != bidResponses[slotId]?.bidToken) return
                            ids[slotId] = mbridgeIds
                            val dataMap = MintegralUtils.mbridgeIdsToMap(mbridgeIds)
                            FlutterEventManager.getInstance().sendCallbackMsgToFlutter("SplashCall", "adLoadedCallback", placementId, unitId, dataMap)
                            loadStates[slotId] = 0
                            MintegralUtils.logDebug("Mintegral_SplashAd loaded placementId:${placementId}  unitId:${unitId}")
                            MintegralUtils.logDebug("Mintegral_SplashAd" + "onVideoLoadSuccess: " + (if (TextUtils.isEmpty(mbridgeIds.placementId)) "" else mbridgeIds.placementId) + "  " + mbridgeIds.unitId)
                        }

                        // The SDK's code is not passed on; Flutter always gets 102 with the SDK
                        // message. The guard is cleared so a later loadAd can retry.
                        override fun onLoadFailed(mbridgeIds: MBridgeIds, errorMsg: String, code: Int) {
                            val logicErrors = mutableMapOf<String, Any>()
                            logicErrors["code"] = 102
                            logicErrors["message"] = errorMsg

                            FlutterEventManager.getInstance().sendCallback("SplashCall", "adLoadFailCallback", placementId, unitId, logicErrors)
                            loadStates[slotId] = 0
                            MintegralUtils.logDebug("Mintegral_SplashAd load fail placementId:${placementId} unitId:${unitId} message:${errorMsg}")
                        }

                        override fun isSupportZoomOut(mbridgeIds: MBridgeIds, b: Boolean) {
                        }
                    })

                    splashHandler.setSplashShowListener(SplashShowCallback(placementId, unitId, this))
                    splashHandler.preLoadByToken(bidResponse.bidToken)
                }
            }
        }
    }

    /**
     * Starts a bid for the slot unless one is in flight. A call made while bidStates is 1 is
     * dropped without any callback.
     */
    fun requestBid(placementId: String, unitId: String) {
        val slotId = "${placementId}_$unitId"
        val state = bidStates[slotId] ?: 0

        if (state == 0) {
            // A new bid discards the previous round's bid, loaded ids and load guard, so an ad
            // loaded for an older token can no longer be shown.
            clearPlacement(placementId, unitId)
            bidStates[slotId] = 1
            var bidManager = bidManagers[slotId]

            // The listener is attached only when the BidManager is first created, so every later
            // bid on this slot reports through the same closures.
            if (bidManager == null) {
                val bidRequestParams = SplashBidRequestParams(placementId, unitId)
                bidManager = BidManager(bidRequestParams)
                bidManager.setBidListener(object : BidListennning {
                    override fun onFailed(errorMsg: String?) {
                        bidStates[slotId] = 0
                        val logicErrors = mutableMapOf<String, Any>()
                        logicErrors["code"] = 103
                        logicErrors["message"] = errorMsg ?: ""

                        FlutterEventManager.getInstance().sendCallback("SplashCall", "adBidFailCallback", placementId, unitId, logicErrors)
                        MintegralUtils.logDebug("Mintegral_SplashAd requestAdBid() onFailed placementId:${placementId}, unitId:${unitId}  error:${logicErrors}")
                    }

                    override fun onSuccessed(bidResponsed: BidResponsed) {
                        // The response is stored before the success callback is sent, so a loadAd
                        // triggered by that callback finds it.
                        bidResponses[slotId] = bidResponsed
                        bidStates[slotId] = 0

                        val data = mutableMapOf<String, Any>()
                        data["price"] = bidResponsed.price
                        data["bid"] = bidResponsed.bidId

                        FlutterEventManager.getInstance().sendCallbackMsgToFlutter("SplashCall", "adBidSuccessCallback", placementId, unitId, data)
                        MintegralUtils.logDebug("Mintegral_SplashAd requestAdBid() onSuccessed placementId:${placementId}, unitId:${unitId}")
                    }
                })
            }

            bidManager.bid()
        }
    }

    /**
     * Only launches SplashActivity with the slot's ids as extras; readiness is checked there.
     * Without a current activity it returns and no show callback is sent.
     */
    fun showAd(context: Context, placementId: String, unitId: String) {
        val intent = Intent(MintegralUtils.getCurrentActivity() ?: return, SplashActivity::class.java)
        intent.putExtra("placementId", placementId)
        intent.putExtra("unitId", unitId)

        MintegralUtils.getCurrentActivity()?.startActivity(intent)
    }

    companion object {
        /**
         * A single shared instance holds all slot state for SplashActivity and
         * SplashMethodCallHandler. The synchronized lazy guards only its creation.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SplashAdManager()
        }
    }

    /**
     * Forwards show events for one slot to Flutter. It keeps the manager so that a dismiss or a
     * failed show can clear that slot's round state.
     */
    private class SplashShowCallback(val placementId: String, val unitId: String, val manager: SplashAdManager) : MBSplashShowListener {
        override fun onShowSuccessed(mbridgeIds: MBridgeIds) {
            val data = MintegralUtils.mbridgeIdsToMap(mbridgeIds)
            FlutterEventManager.getInstance().sendCallbackMsgToFlutter("SplashCall", "adShowSuccessCallback", placementId, unitId, data)
            MintegralUtils.logDebug("Mintegral_SplashAd show success placementId:${placementId} unitId:${unitId}")
            MintegralUtils.logDebug("Mintegral_SplashAd" + "onAdShow:  " + mbridgeIds)

            MintegralUtils.logDebug("Mintegral_SplashAd" + "onShowSuccessed: $mbridgeIds")
        }

        override fun onShowFailed(mbridgeIds: MBridgeIds, msg: String) {
            // The id map is copied into a mutable map so that code 103 and the SDK message can be
            // added beside the ids.
            val data = MintegralUtils.mbridgeIdsToMap(mbridgeIds).toMutableMap()
            data["code"] = 103
            data["message"] = msg

            FlutterEventManager.getInstance().sendCallback("SplashCall", "adShowFailCallback", placementId, unitId, data)
            manager.clearPlacement(placementId, unitId)
            MintegralUtils.logDebug("Mintegral_SplashAd" + "onShowFailed: $msg $mbridgeIds")
        }

        override fun onAdClicked(mbridgeIds: MBridgeIds) {
            MintegralUtils.logDebug("Mintegral_SplashAd" + "onAdClicked: $mbridgeIds")
            val data = MintegralUtils.mbridgeIdsToMap(mbridgeIds)
            FlutterEventManager.getInstance().sendCallbackMsgToFlutter("SplashCall", "adClickedCallback", placementId, unitId, data)

            MintegralUtils.logDebug("Mintegral_SplashAd clicked success placementId:${placementId}, unitId:${unitId}")
        }

        override fun onDismiss(mbridgeIds: MBridgeIds, i: Int) {
            MintegralUtils.logDebug("Mintegral_SplashAd" + "onDismiss: $i $mbridgeIds")
            val data = MintegralUtils.mbridgeIdsToMap(mbridgeIds)
            FlutterEventManager.getInstance().sendCallbackMsgToFlutter("SplashCall", "adCloseCallback", placementId, unitId, data)

            // Clearing after close means the next show for this slot needs a new bid and a new
            // load.
            manager.clearPlacement(placementId, unitId)
            MintegralUtils.logDebug("Mintegral_SplashAd closed success placementId:${placementId}, unitId:${unitId}")
        }

        override fun onAdTick(mbridgeIds: MBridgeIds, l: Long) {
            MintegralUtils.logDebug("Mintegral_SplashAd" + "onAdTick: $l $mbridgeIds")
        }

        override fun onZoomOutPlayStart(mbridgeIds: MBridgeIds) {
            MintegralUtils.logDebug("Mintegral_SplashAd" + "onZoomOutPlayStart: $mbridgeIds")
        }

        override fun onZoomOutPlayFinish(mbridgeIds: MBridgeIds) {
            MintegralUtils.logDebug("Mintegral_SplashAd" + "onZoomOutPlayFinish: $mbridgeIds")
        }
    }

}
