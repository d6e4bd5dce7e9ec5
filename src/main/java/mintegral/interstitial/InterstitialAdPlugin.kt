/*
 * Routes Flutter method-channel calls for interstitial ads to the shared InterstitialAdManager,
 * after reading placementId and unitId from the call arguments. Load, show and bid requests answer
 * asynchronously through FlutterEventManager callbacks, and a missing argument is reported there
 * with code -1. Destroy and readiness checks reply directly through the channel result.
 */
package mintegral.interstitial

import android.content.Context

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

import mintegral.bridge.FlutterEventManager
import mintegral.bridge.MintegralUtils

/**
 * Mintegral插屏广告插件
 *
 */
class InterstitialAdPlugin private constructor() {

    /**
     * Returns true for every method name, including unmatched ones that fall into the empty else
     * branch. For load, show and bid the result object is never answered.
     */
    fun handleMethodCall(context: Context,call: MethodCall, result: Result): Boolean {
        when(call.method) {
            "loadInterstitialAd" -> {
                loadAd(context, call)
            }
            "showInterstitialAd" -> {
                showAd(context, call)
            }
            "destroyInterstitialAd" -> {
                destroyAd(context, call, result)
            }
            "isInterstitialAdReady" -> {
                isAdReady(context, call, result)
            }
            "requestInterstitialBid" -> {
                requestBid(call)
            }
            else -> {}
        }
        return true
    }

    /** 请求广告*/
    private fun loadAd(context: Context, call: MethodCall) {
        val slotId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")

        // If either id is missing the call stops here; nulls are sent as empty strings so the
        // failure callback still receives string arguments.
        if (slotId == null || unitId == null) {
            val errorInfo = mutableMapOf<String, Any?>()
            errorInfo["code"] = -1
            errorInfo["message"] = "InterstitialAd ad load fail, slotId is null"
            FlutterEventManager.instance.sendCallback(
                "InterstitialCall", "adLoadFailCallback", slotId ?: "", unitId ?: "", errorInfo
            )
            return
        }

        MintegralUtils.logDebug("InterstitialAd loadAd placementId:$slotId unitId:$unitId")
        InterstitialAdManager.instance.loadAd(context = context, slotId, unitId)
    }

    /** 请求Bid*/
    private fun requestBid(call: MethodCall) {
        val slotId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")

        // Same argument check as loading, but reported as a bid failure so it reaches Flutter's
        // bid flow.
        if (slotId == null || unitId == null) {
            val errorInfo = mutableMapOf<String, Any?>()
            errorInfo["code"] = -1
            errorInfo["message"] = "InterstitialAd requestBid error, placementId=$slotId unitId=$unitId"
            FlutterEventManager.instance.sendCallback(
                "InterstitialCall", "adBidFailCallback", slotId ?: "", unitId ?: "", errorInfo
            )
            return
        }

        MintegralUtils.logDebug("InterstitialAd requestAdBid placementId:$slotId unitId:$unitId")
        InterstitialAdManager.instance.requestBid(placementId = slotId, unitId)
    }

    /** 展示广告*/
    private fun showAd(context: Context, call: MethodCall) {

        val slotId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")

        // Missing ids are reported as a show failure through a callback rather than as a channel
        // error.
        if (slotId == null || unitId == null) {
            val errorInfo = mutableMapOf<String, Any?>()
            errorInfo["code"] = -1
            errorInfo["message"] = "InterstitialAd ad show error, slotId is null"
            FlutterEventManager.instance.sendCallback(
                "InterstitialCall", "adShowFailCallback",
                slotId ?: "", unitId ?: "", errorInfo
            )
            return
        }

        MintegralUtils.logDebug("InterstitialAd showAd placementId:$slotId unitId:$unitId")
        InterstitialAdManager.instance.showAd(context, slotId, unitId)
    }

    /** 销毁广告*/
    private fun destroyAd(context: Context,call: MethodCall, result: Result) {

        val slotId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")

        // Missing ids reply false on the channel and send no callback.
        if (slotId == null || unitId == null) {
            MintegralUtils.logDebug("InterstitialAd destroyAd() fail placementId:$slotId unitId:$unitId")
            result.success(false)
            return
        }

        // Destroying only clears the manager's stored state for the key; the cached ad handler and
        // BidManager remain and are reused by the next bid and load.
        InterstitialAdManager.instance.removeState(slotId, unitId = unitId)

        MintegralUtils.logDebug("InterstitialAd destroyAd() placementId:$slotId unitId:$unitId")
        result.success(true)
    }

    /** 广告是否准备完毕*/
    private fun isAdReady(context: Context,call: MethodCall, result: Result) {
        val slotId = call.argument<String>("placementId")
        val unitId = call.argument<String>("unitId")
        // Missing ids count as not ready.
        if (slotId == null || unitId == null) {
            result.success(false)
            return
        }
        // The reply carries the cached handler's readiness, or false if no handler exists for the
        // key.
        val ready = InterstitialAdManager.instance.isAdReady(context, slotId, unitId = unitId)
        MintegralUtils.logDebug("InterstitialAd isAdReady() ready:${ready} placementId:$slotId unitId:$unitId")
        result.success(ready)
    }

    /**
     * Single shared instance, created on first access under a lock.
     */
    companion object {
        val instance: InterstitialAdPlugin by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { InterstitialAdPlugin() }
    }
}
