/*
 * A Flutter plugin that receives calls on the "bigo_bidding" method channel and routes each by
 * name to the handler for SDK init, rewarded, interstitial, splash or native ads. Attaching to the
 * engine stores the application context and hands the channel to BigoFlutterEventManager and
 * NativeAdPreloader so they can push events back. It also registers the native-ad platform view
 * factory. Attaching to an activity records it in BigoAdUtils for UI-thread work. Native calls are
 * handled here by reading arguments and delegating to the NativeAdPreloader singleton.
 */
package bigo.bidding

import android.content.Context
import android.os.Build
import ad.reward.RewardAdPlugin
import ads.nativecache.NativeAdPreloader
import ads.nativecache.NativeAdViewFactory
import ads.splash.SplashAdBridge
import app.ads.interstitial.InterstitialAdPlugin
import bigo.bidding.BigoAdUtils.logDebug
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class BigoBiddingPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    lateinit var channel: MethodChannel
    lateinit var context: Context

    override fun onMethodCall(call: MethodCall, result: Result) {
        logDebug("[Bigo] onMethodCall() method:${call.method} arguments:${call.arguments}")
        // Branches are tested top to bottom, so a method name listed in more than one MethodNames
        // array goes to the first matching handler; unmatched names get notImplemented.
        when {
            call.method == "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            } // getPlatformVersion
            BigoAdUtils.containsMethod(MethodNames.initMethodNames, call.method) -> {
                BigoSdkManager.instance.handleMethodCall(context, call, result)
            }// init

            // 激励视频
            BigoAdUtils.containsMethod(MethodNames.rewardVideoMethodNames, call.method) -> {
                RewardAdPlugin.instance.handleMethodCall(context, call, result)
            } // rewardVideoMethodNames

            // 插页视频
            BigoAdUtils.containsMethod(MethodNames.interstitialMethodNames, call.method) -> {
                InterstitialAdPlugin.instance.handleMethodCall(context, call, result)
            }

            BigoAdUtils.containsMethod(MethodNames.splashMethodNames, call.method) -> {
                SplashAdBridge.instance.handleMethodCall(context, call, result)
            }

            BigoAdUtils.containsMethod(MethodNames.nativeMethodNames, call.method) -> {

                dispatchNativeCall(call, result)  // 拆方法

            }

            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "bigo_bidding")
        channel.setMethodCallHandler(this)
        this.context = flutterPluginBinding.applicationContext
        BigoFlutterEventManager.instance.setChannel(channel)
        NativeAdPreloader.getInstance().setCallback(channel)

        // 注册原生广告模板，block 的 viewType -> 要构造的 PlatformView
        val factory = NativeAdViewFactory(flutterPluginBinding.binaryMessenger)
        // Flutter widgets that use this view type string get their native view from this factory,
        // so the string must match the one used on the Dart side.
        flutterPluginBinding.platformViewRegistry.registerViewFactory("bigo_bidding/native_ad_view", factory)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // BigoFlutterEventManager and NativeAdPreloader let go of this channel too, so events that
        // come later are dropped.
        channel.setMethodCallHandler(null)
        BigoFlutterEventManager.instance.setChannel(null)
        NativeAdPreloader.getInstance().setCallback(null)
    }

    /**
     * Config-change and detach callbacks are empty, so BigoAdUtils keeps the last Activity it was
     * given here.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        BigoAdUtils.setActivity( binding.activity)

    }
    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
    override fun onDetachedFromActivity() {}

    /* ======================== 原生广告预加载 ======================== */


    fun dispatchNativeCall(call: MethodCall, result: Result) {
        // Only calls whose names are in MethodNames.nativeMethodNames reach this method, so each
        // name here must also be listed there.
        when (call.method) {
            "loadNativeAd" -> loadNativeAd(call, result)
            "isNativeReady" -> isNativeAdReady(call, result)
            "getNativeAdList" -> getNativeAdList(call, result)
            "destroyNativeAd" -> destroyNativeAd(call, result)
        }
    }

    fun loadNativeAd(call: MethodCall, result: Result) {
        val placement = call.argument<String>("placement")
        val unitId = call.argument<String>("slotId")

        // Missing arguments are reported through the onNativeAdLoadFailed event with errCode -1,
        // using the literal "placement" when placement itself is null.
        if (unitId == null || placement == null) {
            val errorInfo = mapOf(
                "errCode" to -1,
                "errMsg" to "ad load fail, unitId or placement is null"
            )
            NativeAdPreloader.getInstance().invokeCallback("onNativeAdLoadFailed", placement ?: "placement", errorInfo)
        } else {
            logDebug("loadNativeAd placement:$placement slotId:$unitId")
            NativeAdPreloader.getInstance().loadAd(placement, unitId)
        } // if

        // Replies true in both branches: the result only acknowledges the request, and the load
        // outcome is reported separately through NativeAdPreloader callbacks.
        result.success(true)
    } // load

    // 当前缓存中是否有广告

    fun isNativeAdReady(call: MethodCall, result: Result) {
        val placement = call.argument<String>("placement")

        if (placement != null) {
            logDebug("isNativeAdReady placement:$placement")
            // hasCachedAds reflects the cache at this moment; a missing placement answers false
            // rather than an error.
            result.success(NativeAdPreloader.getInstance().hasCachedAds(placement))
        } else {
            result.success(false)
        }
    } // isReady

    // 一次性取出placement名下全部广告，并转换成Flutter可直接使用的Map
    fun getNativeAdList(call: MethodCall, result: Result) {
        val placement = call.argument<String>("placement")
        val mapList = ArrayList<Any?>()

        // A missing placement yields an empty list, not an error, so Flutter sees the same shape
        // as an empty cache.
        if (placement != null) {
            // 取出缓存
            val cachedAds = NativeAdPreloader.getInstance().getCachedAds(placement)
            // 转 map 列表
            for (cachedAd in cachedAds) {
                // Each entry carries adId, placement, slotId, the native text fields and an
                // optional price; the adId is what destroyNativeAd expects.
                mapList.add(BigoAdUtils.buildAdMap(cachedAd))
            } // for

            logDebug("getNativeAdList() mapList:$mapList")
            result.success(mapList)
        } else {
            result.success(mapList)
       } // if

    } // getNativeAdList

    // 销毁单条缓存


    fun destroyNativeAd(call: MethodCall, result: Result) {
        // A missing adId answers false without touching the cache.
        val adId = call.argument<String>("adId")

        if (adId != null) {
            logDebug("destroyAd adId:$adId ")
            NativeAdPreloader.getInstance().destroyAd(adId)
            // True only means adId was present; destroyAd returns nothing to check.
            result.success(true)
        } else {
            result.success(false)
        }

    } // destroyAd


} // BigoBiddingPlugin
