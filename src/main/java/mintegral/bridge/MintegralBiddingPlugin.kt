/*
 * Entry point of the Flutter plugin for the "mintergral_bidding" channel. On engine attach it
 * creates the channel, hands it to FlutterEventManager and NativeBidManager for outgoing events,
 * and registers the native ad view factory; on detach it clears the handler and both references.
 * Incoming calls are routed by name through the MethodNames lists in a fixed order (init, reward
 * video, interstitial, splash, native), and the native calls are answered here via
 * NativeBidManager. The activity received on attach is stored in MintegralUtils for UI-thread
 * posting.
 */
package mintegral.bridge

import android.content.Context
import android.os.Build
import com.briverio.mintergral_bidding.splash.SplashMethodCallHandler
import flutter.nativead.NativeAdViewFactory
import flutter.nativead.NativeBidManager
import mintegral.interstitial.InterstitialAdPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import mintegral.reward.RewardAdPlugin
import sdkinit.BannerAdManager

class MintegralBiddingPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Both are lateinit and assigned in onAttachedToEngine, so onMethodCall and
     * onDetachedFromEngine depend on attach having run first.
     */
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "mintergral_bidding")
        channel.setMethodCallHandler(this)
        // Each handler receives the application context, which outlives any single activity.
        context = flutterPluginBinding.applicationContext
        // 将通道交给 FlutterEventManager
        FlutterEventManager.instance.setChannel(channel)

        // 将通道交给 NativeBidManager
        NativeBidManager.instance.callback = channel

        // 以编程方式注册原生视图工厂
        val nativeAdViewFactory = NativeAdViewFactory(flutterPluginBinding.binaryMessenger)
        // The Dart side must create its platform view with exactly this view type string, or no
        // view is built.
        flutterPluginBinding.platformViewRegistry.registerViewFactory("mintergral_bidding/native_ad_view", nativeAdViewFactory)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        MintegralUtils.logDebug("[Mintegral] onMethodCall() method:${call.method} arguments:${call.arguments}")
        if (call.method == "getPlatformVersion") {
            // Answered inline as the literal "Android " followed by the device's release string.
            result.success("Android ${Build.VERSION.RELEASE}")
        } else if (MintegralUtils.containsMethod(MethodNames.initMethodNames, call.method)) {
            BannerAdManager.instance.handleMethodCall(context, call, result)
        } else if (MintegralUtils.containsMethod(MethodNames.rewardVideoMethodNames, call.method)) {
            RewardAdPlugin.instance.handleMethodCall(context, call, result)
        } else if (MintegralUtils.containsMethod(MethodNames.interstitialMethodNames, call.method)) {
            InterstitialAdPlugin.instance.handleMethodCall(context, call, result)
        } else if (MintegralUtils.containsMethod(MethodNames.splashMethodNames, call.method)) {
            SplashMethodCallHandler.instance.handleMethodCall(context, call, result)
        } else if (MintegralUtils.containsMethod(MethodNames.nativeMethodNames, call.method)) {
            dispatchNativeCall(call, result)
        } else {
            // Flutter turns notImplemented into a MissingPluginException on the Dart side.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // FlutterEventManager and NativeBidManager let go of this channel too, so events that come
        // later are dropped.
        channel.setMethodCallHandler(null)
        FlutterEventManager.instance.setChannel(null)
        NativeBidManager.instance.callback = null
    }

    private fun dispatchNativeCall(call: MethodCall, result: MethodChannel.Result) {
        // There is no else branch: a name listed in nativeMethodNames but not among these five
        // gets no reply, and the Dart future never completes.
        when (call.method) {
            "requestNativeBid" -> requestNativeBid(call, result)
            "loadNativeAd" -> loadNativeAd(call, result)
            "isNativeAdReady" -> isNativeAdReady(call, result)
            "getNativeAdList" -> getNativeAdList(call, result)
            "destroyNativeAd" -> destroyNativeAd(call, result)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Only this hook stores the activity; the reattach and detach hooks are empty, so the
        // stored activity stays until setCurrentActivity is called again.
        MintegralUtils.setCurrentActivity(binding.activity)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    private fun requestNativeBid(call: MethodCall, result: MethodChannel.Result) {
        val placement = call.argument<String>("placement")
        val unitId = call.argument<String>("unitId")
        val placementId = call.argument<String>("placementId")
        // The reply only means the request was started once all three arguments were present; it
        // does not report whether a bid arrived.
        if (placement != null && placementId != null && unitId != null) {
            NativeBidManager.instance.loadAd(placement, placementId, unitId)
            result.success(true)
        } else {
            result.success(false)
        }
    }

    private fun loadNativeAd(call: MethodCall, result: MethodChannel.Result) {
        val placement = call.argument<String>("placement")
        val unitId = call.argument<String>("unitId")
        val placementId = call.argument<String>("placementId")
        val bidToken = call.argument<String>("bidToken")
        // All four arguments, including the bid token from an earlier bid, are needed to start the
        // load.
        if (placement != null && unitId != null && bidToken != null && placementId != null) {
            MintegralUtils.logDebug("loadNativeAd placement:$placement unitId:$unitId")
            NativeBidManager.instance.loadBidNativeAd(placement, placementId, unitId, bidToken)
            result.success(true)
            return
        }

        // With any argument missing, the failure is reported as an onNativeAdLoadFailed event with
        // errCode -1 rather than through the result, which still returns true; a missing placement
        // is reported under the literal "placement".
        val extra = mutableMapOf<String, Any>(
            "errCode" to -1,
            "errMsg" to "ad load fail, unitId or placement is null"
        )
        NativeBidManager.instance.notifyCallback("onNativeAdLoadFailed", placement ?: "placement", extra)
        result.success(true)
    }

    private fun isNativeAdReady(call: MethodCall, result: MethodChannel.Result) {
        val placement = call.argument<String>("placement")
        if (placement != null) {
            MintegralUtils.logDebug("isNativeAdReady placement:$placement")
            // The reply is NativeBidManager's hasBids for that placement; with the argument
            // missing, it is false.
            result.success(NativeBidManager.instance.hasBids(placement))
        } else {
            result.success(false)
        }
    }

    private fun getNativeAdList(call: MethodCall, result: MethodChannel.Result) {
        val placement = call.argument<String>("placement")
        // A missing placement still returns an empty list rather than an error; otherwise each ad
        // is flattened by nativeAdToMap.
        val mapList = mutableListOf<Any>()
        if (placement != null) {
            NativeBidManager.instance.getBidList(placement).forEach { ad ->
                mapList.add(MintegralUtils.nativeAdToMap(ad))
            }
            MintegralUtils.logDebug("getNativeAdList() mapList:$mapList")
            result.success(mapList)
        } else {
            result.success(mapList)
        }
    }

    private fun destroyNativeAd(call: MethodCall, result: MethodChannel.Result) {
        val adId = call.argument<String>("adId")
        // Replies false only when adId is missing; otherwise true once destroyAd has been called.
        if (adId != null) {
            MintegralUtils.logDebug("destroyAd adId:$adId ")
            NativeBidManager.instance.destroyAd(adId)
            result.success(true)
        } else {
            result.success(false)
        }
    }
}
