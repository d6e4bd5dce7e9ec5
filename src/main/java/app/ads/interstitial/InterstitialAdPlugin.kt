/*
 * Routes Flutter method-channel calls for interstitial ads to InterstitialAdManager.instance,
 * reading the slot id from the "slotId" argument on every call. Load and show never touch the
 * Result. Their outcome reaches Flutter later through BigoFlutterEventManager callbacks. The
 * ready, expired and destroy calls answer directly with result.success. When the slot id is
 * missing, load and show send a failure callback with code "-1", while the three queries answer a
 * fixed boolean.
 */
package app.ads.interstitial

import android.content.Context
import bigo.bidding.BigoAdUtils
import bigo.bidding.BigoFlutterEventManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

class InterstitialAdPlugin {

    companion object {
        val instance: InterstitialAdPlugin by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            InterstitialAdPlugin()
        }
    }

    /**
     * Returns true for every method name, including names no branch handles. For those names, and
     * for load and show, the Result is left unanswered here.
     */
    fun handleMethodCall(context: Context, methodCall: MethodCall, result: Result): Boolean {
        when (methodCall.method) {
            "loadInterstitialAd" -> {
                loadAd(methodCall)
            }
            "showInterstitialAd" -> {
                showAd(methodCall)
            }
            "destroyInterstitialAd" -> {
                destroyAd(methodCall, result)
            }
            "isInterstitialAdExpired" -> {
                isAdExpired(methodCall, result)
            }
            "isInterstitialAdReady" -> {
                isAdReady(methodCall, result)
            }
        }
        return true
    }

    private fun loadAd(methodCall: MethodCall) {
        val slotId = methodCall.argument<String>("slotId")
        if (slotId != null) {
            BigoAdUtils.logDebug("loadInterstitialAd() slotId:$slotId")
            InterstitialAdManager.instance.loadAd(slotId)
        } else {
            val errorInfo = mutableMapOf<String, Any>()
            errorInfo["code"] = "-1"
            errorInfo["message"] = "interstitial ad load fail, slotId is null"
            // The callback carries an empty slot id because the call gave none.
            BigoFlutterEventManager.getInstance().sendCallback("InterstitialCall", "adLoadFailCallback", "", errorInfo)
        }
    }

    private fun showAd(methodCall: MethodCall) {
        val slotId = methodCall.argument<String>("slotId")
        if (slotId != null) {
            BigoAdUtils.logDebug("showInterstitialAd() slotId:$slotId")
            InterstitialAdManager.instance.showAd(slotId)
        } else {
            val errorInfo = mutableMapOf<String, Any>()
            errorInfo["code"] = "-1"
            errorInfo["message"] = "interstitial ad show error, slotId is null"
            BigoFlutterEventManager.getInstance().sendCallback("InterstitialCall", "adShowFailCallback", "", errorInfo)
        }
    }

    private fun isAdReady(methodCall: MethodCall, result: Result) {
        val slotId = methodCall.argument<String>("slotId")
        if (slotId != null) {
            val ready = InterstitialAdManager.instance.isAdReady(slotId)
            BigoAdUtils.logDebug("isInterstitialAdReady() ready:$ready slotId:$slotId")
            result.success(ready)
        } else {
            // With no slot id, no stored ad can be found, so the answer is not ready.
            result.success(false)
        }
    }

    private fun isAdExpired(methodCall: MethodCall, result: Result) {
        val slotId = methodCall.argument<String>("slotId")
        if (slotId != null) {
            val isExpired = InterstitialAdManager.instance.isAdExpired(slotId)
            BigoAdUtils.logDebug("isInterstitialAdExpired() expired:$isExpired slotId:$slotId")
            result.success(isExpired)
        } else {
            // Without a slot id the answer is true, whereas the manager answers false for a slot
            // that has no stored ad.
            result.success(true)
        }
    }

    private fun destroyAd(methodCall: MethodCall, result: Result) {
        val slotId = methodCall.argument<String>("slotId")
        if (slotId != null) {
            InterstitialAdManager.instance.destroyAd(slotId)
            BigoAdUtils.logDebug("destroyInterstitialAd() slotId:$slotId")
            // The answer is true even when nothing was stored for the slot, because the manager's
            // destroyAd does not report whether it removed anything.
            result.success(true)
        } else {
            result.success(false)
        }
    }

}
