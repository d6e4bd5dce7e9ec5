/*
 * Routes Flutter method-channel calls about splash ads to the shared SplashAdManager, keyed by the
 * "slotId" argument. Calls that check readiness, check expiry or destroy an ad reply at once on
 * the MethodChannel.Result. Load and show send nothing back on that Result. Their outcome reaches
 * Flutter later as "SplashCall" events through BigoFlutterEventManager, sent either by this class
 * when slotId is missing or by the manager. Both classes are lazy process-wide singletons, so
 * every call shares one ad cache.
 */
package ads.splash

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import bigo.bidding.BigoAdUtils
import bigo.bidding.BigoFlutterEventManager

class SplashAdBridge {
    companion object SplashAdBridgeInstances {
        /**
         * SYNCHRONIZED lazy initialization makes concurrent first accesses build only one bridge.
         */
        val instance: SplashAdBridge by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SplashAdBridge()
        }
    }

    fun handleMethodCall(
        context: Context,
        call: MethodCall,
        callback: MethodChannel.Result
    ): Boolean {
        val method = call.method
        if (method != null) {
            when (method) {
                "isSplashAdReady" -> checkSplashAdReady(call, callback)
                "isSplashAdExpired" -> checkSplashAdExpired(call, callback)
                "loadSplashAd" -> loadSplashAd(call)
                "showSplashAd" -> showSplashAd(call)
                "destroySplashAd" -> destroySplashAd(call, callback)
            }
        }
        // Returns true for every call, matched or not; an unmatched method name gets no reply on
        // callback.
        return true
    }

    fun checkSplashAdReady(call: MethodCall, callback: MethodChannel.Result) {
        val slotId = call.argument<String>("slotId")
        if (slotId == null) {
            // A missing slotId is answered as not ready rather than as an error.
            callback.success(false)
            return
        }
        val res = SplashAdManager.instance.isAdReady(slotId)
        BigoAdUtils.logDebug("SplashAd isAdReady() ready:$res slotId:$slotId")
        callback.success(res)
    }

    fun checkSplashAdExpired(call: MethodCall, callback: MethodChannel.Result) {
        val slotId = call.argument<String>("slotId")
        if (slotId == null) {
            // A missing slotId counts as expired, the opposite default from checkSplashAdReady;
            // the manager itself reports false for a slot with no loaded ad.
            callback.success(true)
            return
        }
        val res = SplashAdManager.instance.isAdExpired(slotId)
        BigoAdUtils.logDebug("SplashAd isSplashAdExpired() expired:$res slotId:$slotId")
        callback.success(res)
    }


    fun loadSplashAd(call: MethodCall) {
        val slotId = call.argument<String>("slotId")
        if (slotId == null) {
            val extraInfo = mutableMapOf<String, Any>(
                "code" to "-1",
                "message" to "splash ad load fail, slotId is null"
            )
            // The failure event carries an empty slot id and code "-1", since there is no slot to
            // attribute it to.
            BigoFlutterEventManager.getInstance().sendCallback(
                "SplashCall",
                "adLoadFailCallback",
                "",
                extraInfo
            )
            return
        }
        BigoAdUtils.logDebug("SplashAd loadAd slotId:$slotId")
        SplashAdManager.instance.loadAd(slotId)
    }

    fun showSplashAd(call: MethodCall) {
        val slotId = call.argument<String>("slotId")
        if (slotId == null) {
            val extraInfo = mutableMapOf<String, Any>(
                "code" to "-1",
                "message" to "splash ad show error, slotId is null"
            )
            // Same pattern as the load failure: empty slot id, code "-1", and no reply on any
            // MethodChannel.Result.
            BigoFlutterEventManager.getInstance().sendCallback(
                "SplashCall",
                "adShowFailCallback",
                "",
                extraInfo
            )
            return
        }
        BigoAdUtils.logDebug("SplashAd showAd slotId:$slotId")
        SplashAdManager.instance.showAd(slotId)
    }


    fun destroySplashAd(call: MethodCall, callback: MethodChannel.Result) {
        val slotId = call.argument<String>("slotId")
        if (slotId == null) {
            BigoAdUtils.logDebug("SplashAd destroySplashAd() fail slotId:$slotId")
            callback.success(false)
            return
        }
        // Replies true even when the slot held no ad, because destroyAd just removes whatever
        // entry is there.
        SplashAdManager.instance.destroyAd(slotId)
        BigoAdUtils.logDebug("SplashAd destroySplashAd() slotId:$slotId")
        callback.success(true)
    }

}
