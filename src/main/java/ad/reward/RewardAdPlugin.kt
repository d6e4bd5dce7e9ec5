/*
 * Routes Flutter method-channel calls for rewarded ads to the RewardAdManager singleton, reading
 * the slot from the "slotId" argument. Ready, expired and destroy calls answer through
 * MethodChannel.Result with a boolean. Load and show calls answer only through later event
 * callbacks. When slotId is missing, load and show send an immediate failure callback with code
 * "-1" under an empty slot id.
 */
package ad.reward

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import bigo.bidding.BigoAdUtils
import bigo.bidding.BigoFlutterEventManager

class RewardAdPlugin private constructor() {

    /**
     * Returns true for every method name, including names no branch matches; for an unmatched name
     * nothing is sent to result.
     */
    fun handleMethodCall(context: Context,methodCall: MethodCall, result: MethodChannel.Result):Boolean{

        when(methodCall.method){
            "isRewardAdReady"->{
                isRewardAdReady(methodCall,result)
            }

            "loadRewardAd"->{
               loadRewardAd(methodCall)
            }

            "showRewardAd"->{
                showRewardAd(methodCall)
            }

            "destroyRewardAd"->{
                destroyRewardAd(methodCall,result)
            }

            "isRewardAdExpired"->{
                isRewardAdExpired(methodCall,result)
            }
        }
        return true
    }

    /**
     * A missing slotId answers true, so the caller treats the slot as expired; a slot with no
     * loaded ad answers false.
     */
    fun isRewardAdExpired(methodCall: MethodCall, result: MethodChannel.Result){
        val slotId = methodCall.argument<String>("slotId")
        if(null != slotId){
            val state = RewardAdManager.instance.isAdExpired(slotId)
            BigoAdUtils.logDebug("isRewardAdExpired() expired:$state slotId:$slotId")
            result.success(state)
        }else{
            result.success(true)
        }
    }

    /**
     * Sends nothing to result; the outcome arrives later as adLoadedCallback or
     * adLoadFailCallback.
     */
    fun loadRewardAd(methodCall: MethodCall){
        val slotId = methodCall.argument<String>("slotId")
        if (null != slotId) {
            BigoAdUtils.logDebug("loadRewardedVideo() slotId:$slotId")
            RewardAdManager.instance.loadAd(slotId)
        } else {
            val data = mutableMapOf<String, Any>()
            data["code"] = "-1"
            data["message"] = "reward ad load fail, slotId is null"
            // With no slot id to report, the failure goes out under an empty slot id.
            BigoFlutterEventManager.getInstance().sendCallback(
                "RewardedVideoCall",
                "adLoadFailCallback",
                "",
                data
            )
        }
    }

    /**
     * A missing slotId answers false, the same as a slot with no loaded ad.
     */
    fun isRewardAdReady(methodCall: MethodCall, result: MethodChannel.Result){
        val slotId = methodCall.argument<String>("slotId")
        if(null != slotId){
            val state = RewardAdManager.instance.isAdReady(slotId)
            BigoAdUtils.logDebug("rewardedVideoReady() ready:$state slotId:$slotId")
            result.success(state)
        }else{
            result.success(false)
        }
    }

    /**
     * Success or failure of the show reaches Flutter only through the manager's callbacks.
     */
    fun showRewardAd(methodCall: MethodCall){
        val slotId = methodCall.argument<String>("slotId")
        if (null != slotId) {
            BigoAdUtils.logDebug("showRewardedVideo() slotId:$slotId")
            RewardAdManager.instance.showAd(slotId)
        } else {
            val data = mutableMapOf<String, Any>()
            data["code"] = "-1"
            data["message"] = "reward ad show error, slotId is null"
            BigoFlutterEventManager.getInstance().sendCallback(
                "RewardedVideoCall",
                "adShowFailCallback",
                "",
                data
            )
        }
    }

    /**
     * true means a slot id was given and destroyAd ran, not that an ad existed to destroy.
     */
    fun destroyRewardAd(methodCall: MethodCall, result: MethodChannel.Result){
        val slotId = methodCall.argument<String>("slotId")
        if(null != slotId){
            RewardAdManager.instance.destroyAd(slotId)
            BigoAdUtils.logDebug("destroyRewardAd() success slotId:$slotId")
            result.success(true)
        }else{
            BigoAdUtils.logDebug("destroyRewardAd() fail slotId:$slotId")
            result.success(false)
        }
    }

    /**
     * Lazy, synchronized singleton, so the first access from any thread creates the one instance.
     */
    companion object{
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            RewardAdPlugin()
        }

        val instance : RewardAdPlugin by lazyInstance
    }

}
