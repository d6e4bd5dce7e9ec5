/*
 * Routes splash-ad calls from a Flutter MethodChannel to the shared SplashAdManager. Each handler
 * reads placementId and unitId from the call arguments and checks that both are present before
 * forwarding. Only the readiness and destroy calls answer through MethodChannel.Result. Bid, load
 * and show outcomes, including missing-argument errors with code -1, come back as events sent by
 * FlutterEventManager.
 */
package com.briverio.mintergral_bidding.splash

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import mintegral.bridge.FlutterEventManager
import mintegral.bridge.MintegralUtils

class SplashMethodCallHandler {

    /**
     * The return is true for every method name, including ones not listed. Unlisted names leave
     * result unanswered.
     */
    fun handleMethodCall(context: Context, methodCall: MethodCall, result: MethodChannel.Result): Boolean {
        when (methodCall.method) {
            "loadSplashAd" -> handleLoadAd(context, methodCall)
            "isSplashAdReady" -> handleIsReady(context, methodCall, result)
            "showSplashAd" -> handleShowAd(context, methodCall)
            "destroySplashAd" -> destroyAd(context, methodCall, result)
            "requestSplashBid" -> handleRequestBid(methodCall)
        }

        return true
    }

    fun handleIsReady(context: Context, methodCall: MethodCall, result: MethodChannel.Result) {
        val placementId = methodCall.argument<String>("placementId")
        val unitId = methodCall.argument<String>("unitId")

        // A missing id is answered with false rather than an error.
        if (placementId == null || unitId == null) {
            result.success(false)
        } else {
            val isReady = SplashAdManager.instance.isAdReady(context, placementId, unitId)
            MintegralUtils.logDebug("SplashAd isAdReady() ready:${isReady} placementId:${placementId} unitId:${unitId}")
            result.success(isReady)
        }
    }

    /**
     * No reply goes through result here. Flutter learns the outcome from adBidSuccessCallback or
     * adBidFailCallback.
     */
    fun handleRequestBid(methodCall: MethodCall) {
        val placementId = methodCall.argument<String>("placementId")
        val unitId = methodCall.argument<String>("unitId")

        if (placementId == null || unitId == null) {
            val error = mutableMapOf<String, Any>()
            error["code"] = -1
            error["message"] = "SplashAd requestBid error, placementId=${placementId} unitId=${unitId}"
            // Null ids are sent as empty strings so the event still carries both fields.
            FlutterEventManager.getInstance().sendCallback("SplashCall", "adBidFailCallback", placementId ?: "", unitId ?: "", error)
        } else {
            MintegralUtils.logDebug("SplashAd requestAdBid placementId:${placementId} unitId:${unitId}")
            SplashAdManager.instance.requestBid(placementId, unitId)
        }
    }

    fun handleLoadAd(context: Context, methodCall: MethodCall) {
        val placementId = methodCall.argument<String>("placementId")
        val unitId = methodCall.argument<String>("unitId")

        // For example, a call with unitId omitted sends adLoadFailCallback with code -1 and an
        // empty unitId, and loadAd is never reached.
        if (unitId == null || placementId == null) {
            val error = mutableMapOf<String, Any>()
            error["code"] = -1
            error["message"] = "SplashAd ad load fail, slotId is null"
            FlutterEventManager.getInstance().sendCallback("SplashCall", "adLoadFailCallback", placementId ?: "", unitId ?: "", error)
        } else {
            MintegralUtils.logDebug("SplashAd loadAd placementId:${placementId} unitId:${unitId}")
            SplashAdManager.instance.loadAd(context, placementId, unitId)
        }
    }

    fun handleShowAd(context: Context, methodCall: MethodCall) {
        val placementId = methodCall.argument<String>("placementId")
        val unitId = methodCall.argument<String>("unitId")

        if (placementId == null || unitId == null) {
            val error = mutableMapOf<String, Any>()
            error["code"] = -1
            error["message"] = "SplashAd ad show error, slotId is null"
            FlutterEventManager.getInstance().sendCallback("SplashCall", "adShowFailCallback", placementId ?: "", unitId ?: "", error)
        } else {
            MintegralUtils.logDebug("SplashAd showAd placementId:${placementId} unitId:${unitId}")
            SplashAdManager.instance.showAd(context, placementId, unitId)
        }
    }

    /**
     * Destroy only clears the slot's bid, its ids and its in-flight guards; the cached handler and
     * BidManager are kept. It answers false when either id is missing and true otherwise.
     */
    fun destroyAd(context: Context, methodCall: MethodCall, result: MethodChannel.Result) {
        val placementId = methodCall.argument<String>("placementId")
        val unitId = methodCall.argument<String>("unitId")

        if (placementId == null || unitId == null) {
            MintegralUtils.logDebug("SplashAd destroyAd() fail placementId:${placementId} unitId:${unitId}")
            result.success(false)
        } else {
            SplashAdManager.instance.clearPlacement(placementId, unitId)
            MintegralUtils.logDebug("SplashAd destroyAd() placementId:${placementId} unitId:${unitId}")
            result.success(true)
        }
    }

    companion object {
        /**
         * This is a single shared handler whose methods keep no state of their own; all slot state
         * lives in SplashAdManager.instance.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SplashMethodCallHandler()
        }
    }
}
