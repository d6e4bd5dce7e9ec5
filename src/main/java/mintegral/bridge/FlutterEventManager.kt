/*
 * Packs an ad event into a map holding the callback name, placementId, unitId and the caller's
 * extras under "extraDic", then invokes it on Flutter as the method named by callName, scheduled
 * through MintegralUtils.runOnMainThread. The channel is kept in one lazily created shared
 * instance: the plugin sets it on engine attach and clears it on detach, so events sent before
 * attach or after detach are silently dropped.
 */
package mintegral.bridge

import android.util.Log
import io.flutter.plugin.common.MethodChannel

class FlutterEventManager {

    private var channel: MethodChannel? = null


    fun sendCallbackMsgToFlutter(
        callName: String?,
        callbackName: String,
        placementId: String,
        unitId: String,
        paramsMap: Map<String, Any?>
    ) {
        // The catch covers building the map and scheduling; when the runnable is posted to the UI
        // thread, dispatchCall runs later, outside this try.
        try {
            val map = hashMapOf<String, Any?>(
                "callback" to callbackName,
                "placementId" to placementId,
                "unitId" to unitId,
                "extraDic" to paramsMap
            )
            MintegralUtils.runOnMainThread {
                // `this` is passed because dispatchCall lives in the companion and must read this
                // instance's channel.
                dispatchCall(callName, map, this)
            }
        } catch (e: Throwable) {
            Log.e("FlutterEventManager", "sendCallbackMsgToFlutter error: $callbackName, ${e.message}")
            e.printStackTrace()
        }
    }

    // 转发到 sendCallbackMsgToFlutter
    fun sendCallback(
        callName: String,
        callbackName: String,
        placementId: String,
        unitId: String,
        params: Map<String, Any?>
    ) {
        sendCallbackMsgToFlutter(callName, callbackName, placementId, unitId, params)
    }

    fun setChannel(channel: MethodChannel?) {
        this.channel = channel
    }

    companion object {
        val instance: FlutterEventManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FlutterEventManager()
        }

        /**
         * Without the rename, this function and the `instance` property getter would both compile
         * to getInstance() on the companion and clash.
         */
        @JvmName("obtain")
        fun getInstance() = instance

        /**
         * Requires a non-null callName, or the !! operator throws. Without a channel (none set
         * yet, or the plugin was detached) nothing is sent.
         */
        private fun dispatchCall(
            callName: String?,
            paramsMap: Map<String, Any?>,
            manager: FlutterEventManager
        ) {
            MintegralUtils.logDebug("callName:$callName paramsMap:$paramsMap")
            manager.channel?.invokeMethod(callName!!, paramsMap)
        }
    }
}
