/*
 * Handles the SDK initialization call from Flutter by building an AdConfig from the supplied appId
 * and starting the Bigo SDK.
 */
package bigo.bidding

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

class BigoSdkManager {
    fun handleMethodCall(context: Context, methodCall: MethodCall, result: Result): Boolean {
        when (methodCall.method) {
            "initBigoSDK" -> {
                initSdk(context, methodCall, result) // 初始化 SDK
            }
        } // when
        // Returns true for any method name, whether or not it was handled.
        return true
    }


    /**
     * 初始化 SDK
     */
    fun initSdk(context: Context, methodCall: MethodCall, result: Result) {
        // A missing appId replies with MISSING_APP_ID and stops before initialization.
        val appId = methodCall.argument<String>("appId") ?: return result.error("MISSING_APP_ID", "Missing appId parameter", null)
        val isDebug = false  // 关闭日志输出
        val adConfig = AdConfig.Builder().setAppId(appId).setDebug(isDebug).build()
        BigoAdSdk.initialize(context, adConfig, Runnable {
            onSdkReady()
        })
        // Success is sent right after initialize is called, before the ready callback onSdkReady
        // runs.
        result.success(true)
    } // initSdk


    companion object {
        // 单例
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BigoSdkManager()
        }

        // 初始化完成回调
        fun onSdkReady() {
        }
    } // co
} // BigoSdkManager
