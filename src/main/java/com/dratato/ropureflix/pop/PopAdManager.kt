/*
 * Owns a single pop ad shared by the app and PopAdActivity. preload and loadPopAd start loading,
 * showPopAd launches PopAdActivity only when the ad is ready, and showSplash, called from that
 * activity, draws the ad into its container. Every path that calls loadAd first checks that no
 * load is running and stamps lastLoadTime for the load-time events. The listener passes results to
 * callback and reloads after each dismiss and after up to MAX_RETRY timeouts. On a no-ad error it
 * records lastFailTime, so loadNext waits 30 seconds. scene keeps the value from the latest
 * showSplash and tags the show events.
 */
package com.dratato.ropureflix.pop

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
import com.dratato.ropureflix.AdLogger
import com.dratato.ropureflix.App
import com.dratato.ropureflix.MainActivity
import common.AdConfig2
import kotlin.math.ceil
import org.json.JSONException
import org.json.JSONObject

object PopAdManager {
    private var splashAd: ATSplashAd? = null
    /**
     * Stamped before each loadAd; onAdLoaded rounds the time since then up to whole seconds, e.g.
     * 8001 ms gives 9.
     */
    private var lastLoadTime: Long = 0
    private var lastFailTime: Long = 0
    private var retryCount: Int = 0
    private const val MAX_RETRY: Int = 3
    var callback: SplashAdCallback? = null
    private var scene: String = ""

    fun loadPopAd(context: Context) {
        preload(context)
    }

    @Throws(JSONException::class)
    fun showPopAd(context: Context, scene: String): Boolean {
        val app = App.instance
        // When App.instance is null this check is skipped and only the ready check below decides.
        if (app != null && !app.hasStartedActivities()) {
            MainActivity.logEvent("Pop_Start_Ac_Fail_On_Back_$scene", null)
            return false
        }

        if (splashAd != null && splashAd!!.isAdReady) {
            AdLogger.log("PopAd show() start PopAdActivity")
            val sceneParams = JSONObject()
            sceneParams.put("scene", scene)
            MainActivity.logEvent("Pop_Start_Ac_$scene", sceneParams)
            PopAdActivity.launch(context, scene)
            return true
        } else {
            loadNext(context)
            AdLogger.log("PopAd show() return ad not ready and call loadAd()")
        }

        return false
    }

    fun preload(context: Context) {
        if (splashAd == null) {
            // Created with an empty default ad source string; later calls reuse this instance.
            splashAd = ATSplashAd(context, AdConfig2.getAdId(context.applicationContext), splashListener, 8000, "")
        }
        val ad = splashAd
        // If checkAdStatus returns null the comparison is false and no load starts.
        if (ad != null && ad.checkAdStatus()?.isLoading == false) {
            lastLoadTime = System.currentTimeMillis()
            splashAd?.loadAd()
            MainActivity.logEvent("Pop_Ad_Load_Start", null)
            AdLogger.log("ToponPopAdMgr preload() call loadAd()")
        }
    }
    fun loadNext(context: Context) {
        // Only retry 30 seconds after the last "no ad" error
        if (System.currentTimeMillis() - lastFailTime > 30000) {
            AdLogger.log("ToponPopAdMgr loadNext() ${splashAd?.checkAdStatus()?.isLoading}")
            val ad = splashAd
            if (ad != null && ad.checkAdStatus()?.isLoading == false) {
                lastLoadTime = System.currentTimeMillis()
                splashAd?.loadAd()
                MainActivity.logEvent("Pop_Ad_Load_Start", null)
            }
        }
    }

    /**
     * Same effect as assigning callback directly, which is what PopAdActivity does.
     */
    fun setSplashAdCallback(callback: SplashAdCallback?) {
        this.callback = callback
    }

    private var splashListener: ATSplashExListener = object : ATSplashExListener {
        override fun onAdLoaded(isTimeout: Boolean) {
            AdLogger.log("ToponPopAdMgr onAdLoaded isTimeout:$isTimeout")
            // Measured from the most recent lastLoadTime, so after a timeout reload it covers only
            // the latest attempt.
            val loadSeconds = ceil((System.currentTimeMillis() - lastLoadTime).toDouble() / 1000.0).toInt()
            AdLogger.log("ToponPopAdMgr onAdLoaded time:$loadSeconds")
            val timeParams = JSONObject().apply {
                put("time", loadSeconds)
            }
            MainActivity.logEvent("Pop_Load_Time", timeParams)
            MainActivity.logEvent("Pop_Topon_Load_Time", timeParams)
            // A late load after onAdLoadTimeout already fired: timing is still logged, but the
            // callback is not told again and retryCount is not reset.
            if (isTimeout) {
                return
            }
            callback?.onAdLoaded()
            retryCount = 0
        }

        override fun onAdLoadTimeout() {
            callback?.onAdLoadTimeout()
            AdLogger.log("ToponPopAdMgr onAdLoadTimeout")
            MainActivity.logEvent("Pop_Ad_Load_Time_Out", null)
            // Allows at most MAX_RETRY (3) reloads after timeouts. The counter resets only on a
            // load that was not late.
            if (retryCount < MAX_RETRY) {
                retryCount++
                lastLoadTime = System.currentTimeMillis()
                splashAd?.loadAd()
                MainActivity.logEvent("Pop_Ad_Load_Start", null)
            }
        }

        override fun onNoAdError(adError: AdError) {
            AdLogger.log("ToponPopAdMgr onNoAdError adError:$adError")
            AdLogger.log("ToponPopAdMgr onNoAdError callback is null ${callback == null}")
            callback?.onNoAd()
            // Starts the 30 second gate that loadNext checks. While this is still 0, the first
            // loadNext call passes.
            lastFailTime = System.currentTimeMillis()
            MainActivity.logEvent("Pop_Ad_Load_No_Ad", null)
        }

        override fun onAdShow(aTAdInfo: ATAdInfo) {
            AdLogger.log("ToponPopAdMgr onAdShow entity:$aTAdInfo")
            MainActivity.postAdData("Pop_Show", aTAdInfo)
            MainActivity.logAdImpression(aTAdInfo)
            // scene comes from the latest showSplash, so the show is tagged with that call's
            // scene.
            MainActivity.logEvent("Pop_Show", JSONObject().apply {
                put("scene", scene)
            })
            MainActivity.logEvent("Pop_Show_$scene", null)
        }

        override fun onAdClick(aTAdInfo: ATAdInfo) {
            AdLogger.log("ToponPopAdMgr onAdClick")
        }

        override fun onAdDismiss(
            aTAdInfo: ATAdInfo,
            aTSplashAdExtraInfo: ATSplashAdExtraInfo
        ) {
            // Starts the next load as soon as the shown ad closes, before the callback lets
            // PopAdActivity finish.
            if (splashAd?.checkAdStatus()?.isLoading == false) {
                lastLoadTime = System.currentTimeMillis()
                splashAd?.loadAd()
                MainActivity.logEvent("Pop_Ad_Load_Start", null)
            }
            callback?.onAdDismiss()
            MainActivity.modifyLastAdShowTimeForNative()
            AdLogger.log("ToponPopAdMgr onAdDismiss entity:$aTAdInfo")
        }

        override fun onDeeplinkCallback(aTAdInfo: ATAdInfo, isDeeplinkSuccess: Boolean) {
            AdLogger.log("ToponPopAdMgr onDownloadConfirm")
        }

        override fun onDownloadConfirm(
            context: Context,
            aTAdInfo: ATAdInfo,
            aTNetworkConfirmInfo: ATNetworkConfirmInfo
        ) {
            AdLogger.log("ToponPopAdMgr onDownloadConfirm")
        }
    }

    fun showSplash(context: Activity, container: FrameLayout, scene: String) {
        AdLogger.log("ToponPopAdMgr loadSplash enter")
        this.scene = scene
        if (splashAd == null) {
            splashAd = ATSplashAd(
                context,
                AdConfig2.getAdId(context.applicationContext), splashListener, 8000, ""
            )
        }
        val sceneParams = JSONObject().apply {
            put("scene", scene)
        }
        if (splashAd?.isAdReady == true) {
            MainActivity.logEvent("Pop_Mgr_Call_Show_$scene", sceneParams)
            AdLogger.log("networkFirmId: ${splashAd?.checkAdStatus()?.aTTopAdInfo?.networkFirmId}")
            // Ads from network firm 2 close the host activity after being shown
            val finishHostAfterShow =
                splashAd?.checkAdStatus()?.aTTopAdInfo?.networkFirmId == 2
            splashAd?.show(context, container)
            // For these ads PopAdActivity finishes at once, so its countdown and Close button are
            // never reached.
            if (finishHostAfterShow) {
                context.finish()
            }
            AdLogger.log("ToponPopAdMgr loadSplash call show ${container.visibility == View.VISIBLE}" + " context.isFinishing=" + context.isFinishing)
        } else {
            // A not-ready ad at show time is logged as a failed display for the scene, and a load
            // starts if none is running; PopAdActivity stays open with its countdown.
            MainActivity.logEvent("Pop_Ad_Display_Failed", sceneParams)
            AdLogger.log("ToponPopAdMgr loadSplash loadAd isLoading:${splashAd?.checkAdStatus()?.isLoading}")
            if (splashAd?.checkAdStatus()?.isLoading == false) {
                lastLoadTime = System.currentTimeMillis()
                splashAd?.loadAd()
                MainActivity.logEvent("Pop_Ad_Load_Start", null)
                AdLogger.log("ToponPopAdMgr loadSplash loadAd now")
            }
        }
    }

    /**
     * Called from the listener on load, timeout, no-ad error and dismiss; onNoAd runs before
     * lastFailTime is updated.
     */
    interface SplashAdCallback {
        fun onAdLoaded()

        fun onAdLoadTimeout()

        fun onNoAd()

        fun onAdDismiss()
    }
}
