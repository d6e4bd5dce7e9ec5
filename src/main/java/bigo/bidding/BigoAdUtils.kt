/*
 * Converts Bigo SDK ad objects and errors into string-keyed maps for Flutter, holds the current
 * Activity, and offers a main-thread runner and debug logging. buildAdMap puts the cache fields
 * (adId, placement, slotId) first and then merges in buildNativeAdInfo's output. runOnMainThread
 * can hop threads only once setActivity has stored an Activity.
 */
package bigo.bidding

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import android.util.Log
import ads.nativecache.CachedNativeAd
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.NativeAd

object BigoAdUtils {
    @SuppressLint("StaticFieldLeak")
    var currentActivity: Activity? = null

    /**
     * Linear scan with exact string equality; an empty array yields false.
     */
    fun containsMethod(methodArray: Array<out String>, methodName: String): Boolean {
        methodArray.forEach {
            if (it == methodName) {
                return true
            }
        }
        return false
    } // containString

    fun buildAdInfo(ad: Ad): MutableMap<String, Any> {
        val info = mutableMapOf<String, Any>()
        // price and creativeId are added only when non-null, so callers must treat both keys as
        // optional.
        ad.bid?.price?.let { info["price"] = it }
        ad.creativeId?.let { info["creativeId"] = it }
        return info
    } // buildAdInfo

    fun buildNativeAdInfo(ad: NativeAd): MutableMap<String, Any> {
        val info = mutableMapOf<String, Any>()
        ad.bid?.price?.let{info["price"] = it }
        // Unlike buildAdInfo, a null creativeId becomes an empty string, so this key is always
        // present.
        ad.creativeId?.let{info["creativeId"] = it} ?: run { info["creativeId"] = "" }
        info["title"] = ad.title
        info["description"] = ad.description
        info["advertiser"] = ad.advertiser
        info["callToAction"] = ad.callToAction
        return info
    } // buildNativeAdInfo

    // 构建错误信息
    fun buildErrorInfo(error: AdError): MutableMap<String, Any> {
        val info = mutableMapOf<String, Any>()
        info["errCode"] = error.code
        info["errMsg"] = error.message
        return info
    } // fun buildErrorInfo

    fun buildAdMap(ad: CachedNativeAd): MutableMap<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map["adId"] = ad.adId
        map["placement"] = ad.placement
        map["slotId"] = ad.slotId
        // The native fields are merged in after the cache fields; none of their keys overlap.
        map.putAll(buildNativeAdInfo(ad.nativeAd))
        return map
    }

    fun setActivity(activity: Activity) {
        currentActivity = activity
    }

    fun runOnMainThread(runnable: Runnable) {
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run()
            } else {
                // Off the main thread with no Activity set, the runnable runs on the calling
                // thread instead.
                if (currentActivity != null) {
                    currentActivity?.runOnUiThread(runnable)
                } else {
                    runnable.run()
                } // if
            } // if
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } // runOnUiThread

    fun logDebug(s: String) {
        Log.d("[Bigo]", s)
    }
} // BigoAdUtils
