/*
 * Dispatches reward-ad method-channel calls from Flutter to the shared RewardAdManager. Each
 * handler reads "placementId" and "unitId" from the call arguments. When either is missing, load,
 * bid and show report a code -1 event, with an empty string for the missing id. The readiness and
 * destroy calls answer through the channel result. Load, bid and show report their outcomes only
 * through FlutterEventManager callbacks.
 */
package mintegral.reward

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import mintegral.bridge.FlutterEventManager
import mintegral.bridge.MintegralUtils

class RewardAdPlugin {

    companion object {
        val instance: RewardAdPlugin by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RewardAdPlugin()
        }
    }

    /**
     * Returns true for every method name, including unknown ones. Only isRewardAdReady and
     * destroyRewardAd call result; the other three leave it untouched.
     */
    fun handleMethodCall(context: Context, call: MethodCall, result: MethodChannel.Result): Boolean{
        when (call.method){
            "loadRewardAd" ->{
                this.loadAd(context, call)
            }
            "requestRewardBid" ->{
                this.requestAdBid(call)
            }
            "showRewardAd" ->{
                this.showAd(context, call)
            }
            "isRewardAdReady" ->{
                this.isAdReady(context, call, result)
            }

            "destroyRewardAd" ->{
                this.destroyAd(context, call, result)
            }
        }
        return true
    }

    /**
     * When an argument is missing, sends adLoadFailCallback with code -1 instead of calling the
     * manager.
     */
    fun loadAd(context: Context, call: MethodCall){
        val placementId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")
        if (unitId != null && placementId != null) {
            MintegralUtils.logDebug("RewardAd loadAd placementId:$placementId unitId:$unitId")
            RewardAdManager.instance.loadAd(context, placementId, unitId)
        } else {
            val data = mutableMapOf<String, Any>(
                "code" to -1,
                "message" to "RewardAd ad load fail, slotId is null"
            )
            FlutterEventManager.getInstance().sendCallback(
                "RewardedVideoCall",
                "adLoadFailCallback", placementId ?: "", unitId ?: "", data
            )
        }
    }

    /**
     * When an argument is missing, sends adBidFailCallback with code -1; the message includes
     * whichever ids were present.
     */
    fun requestAdBid(call: MethodCall){
        val placementId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")
        if (unitId != null && placementId != null) {
            MintegralUtils.logDebug("RewardAd requestAdBid placementId:$placementId unitId:$unitId")
            RewardAdManager.instance.requestAdBid(placementId, unitId)
        } else {
            val data = mutableMapOf<String, Any>(
                "code" to -1,
                "message" to "RewardAd requestBid error, placementId=$placementId unitId=$unitId"
            )
            FlutterEventManager.getInstance().sendCallback(
                "RewardedVideoCall",
                "adBidFailCallback", placementId ?: "", unitId ?: "", data
            )
        }
    }

    /**
     * When an argument is missing, sends adShowFailCallback with code -1; otherwise the manager
     * decides whether the ad can be shown.
     */
    fun showAd(context: Context, call: MethodCall){
        val placementId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")
        if (unitId != null && placementId != null) {
            MintegralUtils.logDebug("RewardAd showAd placementId:$placementId unitId:$unitId")
            RewardAdManager.instance.showAd(context, placementId, unitId)
        } else {
            val data = mutableMapOf<String, Any>(
                "code" to -1,
                "message" to "RewardAd ad show error, slotId is null"
            )
            FlutterEventManager.getInstance().sendCallback(
                "RewardedVideoCall",
                "adShowFailCallback", placementId ?: "", unitId ?: "", data
            )
        }
    }

    /**
     * Missing arguments answer false rather than an error, so Flutter cannot tell them apart from
     * an ad that is not ready.
     */
    fun isAdReady(context: Context, call: MethodCall, result: MethodChannel.Result){
        val placementId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")
        if (unitId != null && placementId != null) {
            val ready = RewardAdManager.instance.isAdReady(context, placementId, unitId)
            MintegralUtils.logDebug("RewardAd isAdReady() ready:$ready placementId:${placementId} unitId:${unitId}")
            result.success(ready)

        } else {
            result.success(false)
        }
    }

    /**
     * Only clears the manager's state for the key; the result is true when both ids are present
     * and false otherwise.
     */
    fun destroyAd(context: Context, call: MethodCall, result: MethodChannel.Result){
        val placementId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")
        if (unitId != null && placementId != null) {
            RewardAdManager.instance.clearState(placementId,unitId)
            MintegralUtils.logDebug("RewardAd destroyAd() placementId:${placementId} unitId:${unitId}")
            result.success(true)
        } else {
            MintegralUtils.logDebug("RewardAd destroyAd() fail placementId:${placementId} unitId:${unitId}")
            result.success(false)
        }
    }
}
