package sdkinit

import android.content.Context
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import mintegral.bridge.MintegralUtils

/**
 * The SDK init handler of MintegralBiddingPlugin.
 */
class BannerAdManager {
    fun handleMethodCall(context: Context, methodCall: MethodCall, result: Result): Boolean {
        when (methodCall.method) {
            "initMintegralSDK" -> initSdk(context, methodCall, result)
        }
        // Returns true whatever the method. A name other than initMintegralSDK gets no reply on
        // result.
        return true
    }

    /**
     * Without appId or appKey the call ends with an error and the SDK is not initialised. Replies
     * true as soon as init is requested; the SDK reports the outcome later to its listener.
     */
    fun initSdk(context: Context, methodCall: MethodCall, result: Result) {
        // Each missing argument ends the call with its own error code before the SDK is touched.
        val appId = methodCall.argument<String>("appId") ?: return result.error("MISSING_APP_ID", "Missing appId parameter", null)
        val appKey = methodCall.argument<String>("appKey") ?: return result.error("MISSING_APP_KEY", "Missing appKey parameter", null)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        sdk.init(sdk.getMBConfigurationMap(appId, appKey), context, object : SDKInitStatusListener {
            override fun onInitSuccess() {
                MintegralUtils.logDebug("initSdk() success appId:$appId")
            }

            override fun onInitFail(errorMsg: String) {
                MintegralUtils.logDebug("initSdk() fail appId:$appId error:$errorMsg")
            }
        })
        // Dart gets true even when init later fails. onInitFail only writes a debug log.
        result.success(true)
    }

    companion object {
        /**
         * Synchronized lazy: one instance however many threads ask first.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BannerAdManager()
        }
    }
}
