/*
 * Keeps one splash ad for app opens. loadSplash shows it in the given container when it is ready,
 * and otherwise starts a load. Each load is timed and reported through MainActivity.logEvent.
 * loadSplash records whether the open is cold or hot, and onAdShow later uses that to pick its
 * event names. The shared listener passes load, timeout, no-ad and dismiss results to callback,
 * reloads after every dismiss, and reloads after a timeout up to maxRetry times. loadStartTime is
 * stamped right before every loadAd call so onAdLoaded can report the elapsed seconds.
 */
package com.dratato.ropureflix

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashExListener
import common.AdConfig2
import org.json.JSONObject

object SplashAdManager {

    /**
     * Receives results from the listener below; while callback is null they are dropped, but
     * logging and reloads still happen.
     */
    interface SplashAdCallback {
        fun onAdLoadTimeout()
        fun onNoAdError()
        fun onAdDismiss()
        fun onAdLoaded()
    }

    var callback: SplashAdCallback? = null
    /**
     * Created on the first loadSplash and then reused by every later call and by the listener's
     * reloads.
     */
    var splashAd: ATSplashAd? = null
        private set

    fun loadSplash(context: Activity,container: FrameLayout,coldOpen:Boolean) {
        AdLogger.log("SplashAdManager loadSplash enter isColdOpen:"+coldOpen)
        isColdOpen = coldOpen
            if (splashAd == null) {
                val applicationContext = context.applicationContext
                splashAd = ATSplashAd(context, AdConfig2.getSplashPlacementId(applicationContext), splashExListener,
                    8000, "{\"unit_id\":3948348,\"ad_type\":4,\"nw_firm_id\":2,\"adapter_class\":\"com.anythink.network.admob.AdmobATSplashAdapter\",\"content\":\"{\\\"size\\\":\\\"adaptive\\\",\\\"orientation\\\":\\\"1\\\",\\\"countdown\\\":\\\"5\\\",\\\"unit_id\\\":\\\"ca-app-pub-0000000000000000\\\\\\/0000000000\\\",\\\"app_id\\\":\\\"ca-app-pub-0000000000000000~0000000000\\\"}\"}")
            }
            if (splashAd?.isAdReady == true) {
                splashAd?.show(context, container)
                AdLogger.log("SplashAdManager loadSplash call show ${container.visibility == View.VISIBLE} context.isFinishing=${context.isFinishing}")
            } else {
                // Only a hot open that finds no ready ad is logged as Ad_Display_Failed.
                if(!isColdOpen) {
                    MainActivity.logEvent("Ad_Display_Failed", null)
                }
                AdLogger.log("SplashAdManager loadSplash loadAd isLoading:" + (splashAd?.checkAdStatus()?.isLoading))
                // Starts a load only when none is running, so repeated calls during a load do not
                // restart it; if checkAdStatus returns null the test is false and nothing loads.
                if (splashAd != null && splashAd?.checkAdStatus()?.isLoading == false) {
                    loadStartTime = System.currentTimeMillis()
                    splashAd?.loadAd()
                    MainActivity.logEvent("Open_Ad_Load_Start", null)
                    AdLogger.log("SplashAdManager loadSplash loadAd now")
                }
            }

    }

    private var splashExListener = object : ATSplashExListener {
        override fun onAdLoaded(isTimeout: Boolean) {
            AdLogger.log("onAdLoaded isTimeout:$isTimeout")
            val end = System.currentTimeMillis()
            // Rounds up to whole seconds: 1200 ms since loadStartTime gives 2, and exactly 3000 ms
            // gives 3.
            val time = Math.ceil((end - loadStartTime).toDouble() / 1000).toInt()
            AdLogger.log("onAdLoaded time:$time")
            val timeParams = JSONObject()
            timeParams.put("time", time)
            MainActivity.logEvent("Open_Load_Time",timeParams)
            MainActivity.logEvent("Open_Topon_Load_Time",timeParams)
            // A load that finishes after its timeout has already fired onAdLoadTimeout sends no
            // onAdLoaded and keeps the retry count.
            if (!isTimeout) {
                callback?.onAdLoaded()
                retryCount=0
            }
        }

        override fun onNoAdError(adError: AdError) {
            AdLogger.log("onNoAdError adError:$adError")
            AdLogger.log("onNoAdError callback is null ${(callback == null)}" )
            callback?.onNoAdError()
        }

        override fun onAdShow(entity: ATAdInfo) {
            AdLogger.log("onAdShow entity:$entity")
            MainActivity.postAdData(if (isColdOpen) "Sp_Show_Cold" else "Sp_Show_Hot", entity)
            MainActivity.logAdImpression(entity)
            MainActivity.logEvent("Sp_Show", null)
            if(!isColdOpen) {
                MainActivity.logEvent("Sp_Show_Hot_Open", null)
            } else {
                MainActivity.logEvent("Sp_Show_Cold_Open", null)
            }

        }

        override fun onAdClick(entity: ATAdInfo) {
            AdLogger.log("onAdClick")

        }

        override fun onDeeplinkCallback(entity: ATAdInfo, isSuccess: Boolean) {
            AdLogger.log("onDownloadConfirm")

        }

        override fun onDownloadConfirm(context: Context, entity: ATAdInfo, info: ATNetworkConfirmInfo) {
            AdLogger.log("onDownloadConfirm")

        }

        override fun onAdDismiss(entity: ATAdInfo, splashAdInfo: ATSplashAdExtraInfo) {
            // Reloads as soon as the ad closes so the next open can find one ready, unless a load
            // is already running.
            if (splashAd?.checkAdStatus()?.isLoading == false) {
                loadStartTime = System.currentTimeMillis()
                splashAd?.loadAd()
                MainActivity.logEvent("Open_Ad_Load_Start", null)
            }

            callback?.onAdDismiss()
            AdLogger.log("onAdDismiss entity:$entity")
            MainActivity.modifyLastAdShowTimeForNative()
        }

        // Tells the callback first, then starts a reload while retryCount is below maxRetry; after
        // three timeouts in a row no reload starts here until an on-time load resets the count.
        override fun onAdLoadTimeout() {
            callback?.onAdLoadTimeout()
            AdLogger.log("onAdLoadTimeout")
            // 加载超时后重新加载，最多重试 maxRetry 次
            if(retryCount< maxRetry) {
                retryCount++
                loadStartTime = System.currentTimeMillis()
                splashAd?.loadAd()
                MainActivity.logEvent("Open_Ad_Load_Start", null)
            }
        }
    }
    /**
     * Counts timeout reloads since the last on-time load; only onAdLoaded sets it back to 0.
     */
    private var retryCount=0
    private val maxRetry=3
    private var loadStartTime=0L
    /**
     * Set by each loadSplash call and read in onAdShow, so a show reports the open type of the
     * latest loadSplash.
     */
    private var isColdOpen=true
}
