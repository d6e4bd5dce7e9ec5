/*
 * Shared helpers for the bridge: debug logging, method-name lookup, flattening SDK objects into
 * maps for the channel, and running work on the main thread. The current Activity sits in a
 * process-wide field that the plugin sets, and runOnMainThread reads it to post work.
 */
package mintegral.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import android.util.Log
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBridgeIds
import flutter.nativead.BidAd

/**
 * The lint suppression is needed because an Activity is held in a static object field, replaced
 * only through setCurrentActivity.
 */
@SuppressLint("StaticFieldLeak")
object MintegralUtils {
    private var currentActivity: Activity? = null

    fun logDebug(s: String) {
        Log.d("MintegralBidding", "[MintegralBidding] $s")
    }

    fun containsMethod(methodArray: Array<String>, methodName: String): Boolean {
        // This is an exact, case-sensitive linear search.
        return methodArray.any { it == methodName }
    }

    fun mbridgeIdsToMap(ad: MBridgeIds): Map<String, Any?> {
        return mapOf(
            "placementId" to ad.placementId,
            "unitId" to ad.unitId,
            "bidToken" to ad.bidToken,
            "localRequestId" to (ad.localRequestId ?: "")
        )
    }

    fun campaignToMap(campaign: Campaign): Map<String, Any?> {
        return mapOf(
            "id" to campaign.id,
            "packageName" to campaign.packageName,
            "appName" to campaign.appName,
            "appDesc" to campaign.appDesc,
            "size" to campaign.size,
            "iconUrl" to campaign.iconUrl,
            "imageUrl" to campaign.imageUrl,
            "timestamp" to campaign.timestamp,
            "rating" to campaign.rating,
            "numberRating" to campaign.numberRating,
            "adCall" to (campaign.adCall ?: ""),
            "type" to campaign.type,
            "subType" to (campaign.subType ?: "")
        )
    }

    fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    fun nativeAdToMap(ad: BidAd): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map["adId"] = ad.adId
        map["placement"] = ad.placement
        map["placementId"] = ad.placementId
        map["unitId"] = ad.unitId
        map["bidToken"] = ad.bidToken
        // The campaign fields are merged flat after the ad's own fields; the two key sets don't
        // overlap, so nothing is overwritten.
        map.putAll(campaignToMap(ad.campaign))
        return map
    }

    fun runOnMainThread(runnable: Runnable) {
        try {
            // There are three cases: on the main thread it runs at once; off it with an activity,
            // it is posted to the UI thread; off it with no activity, it runs on the calling
            // thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run()
            } else {
                val activity = currentActivity
                if (activity != null) {
                    activity.runOnUiThread(runnable)
                } else {
                    runnable.run()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity
    }
}
