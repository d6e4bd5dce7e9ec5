/*
 * A singleton that forwards ad events from native code to Flutter by calling a method on whatever
 * MethodChannel was last set. Each event is wrapped as a map of callback name, slot id and an
 * extra map. It is then sent from the main thread via BigoAdUtils.runOnMainThread.
 */
package bigo.bidding

import android.util.Log
import bigo.bidding.BigoAdUtils.logDebug
import io.flutter.plugin.common.MethodChannel

/**
 * 信道桥
 */
class BigoFlutterEventManager {
    private var channel: MethodChannel? = null

    // 设置信道
    fun setChannel(channel: MethodChannel?) {
        this.channel = channel
    }

    /**
     * Plain pass-through: slotId becomes the placementId argument.
     */
    fun sendCallback(
        callName: String,
        callbackName: String,
        slotId: String,
        params: MutableMap<String, Any>
    ) {
        sendCallbackToFlutter(callName, callbackName, slotId, params)
    }

    // 保证Flutter收到“回调”消息
    fun sendCallbackToFlutter(
        callName: String?,
        callbackName: String,
        placementId: String,
        extra: Map<String, Any>
    ) {
        try {
            // The outgoing map always has exactly the keys callback, slotId and extraDic.
            val paramsMap = HashMap<String, Any>(8)
            paramsMap["callback"] = callbackName
            paramsMap["slotId"] = placementId
            paramsMap["extraDic"] = extra
            BigoAdUtils.runOnMainThread {
                logDebug("callName:$callName paramsMap:$paramsMap")
                // Sends nothing while no channel is set. callName must be non-null; a failure
                // inside a runnable posted to the UI thread escapes both catch blocks.
                channel?.invokeMethod(callName!!, paramsMap)
            }
        } catch (e: Throwable) {
            Log.e("BigoFlutterEventManager", "sendCallbackMsgToFlutter error: $callbackName, ${e.message}")
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one channel reference.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BigoFlutterEventManager()
        }

        @JvmName("obtain")
        fun getInstance() = instance
    }
} // FlutterEventManager
