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
import com.dratato.ropureflix.MainActivity
import common.AdConfig2
import org.json.JSONObject
import kotlin.math.ceil

object PopAdManager2 {
    private var splashAd2: ATSplashAd? = null
    private var lastLoadTime2: Long = 0
    private var lastFailTime2: Long = 0
    private var retryCount2: Int = 0
    private const val MAX_RETRY2: Int = 3
    private var splashAdCallback2: SplashAdCallback? = null
    private var scene2: String = ""
    val splashAd: ATSplashAd? get() = splashAd2
    var callback: SplashAdCallback? by ::splashAdCallback2

    fun preload2(context: Context) {
        if (splashAd2 == null) {
            // One instance is created on first use and shared with showSplash, always bound to
            // splashListener, with an 8000 ms fetch timeout.
            splashAd2 = ATSplashAd(context, AdConfig2.getAdId(context.applicationContext), splashListener, 8000, "")
        }
        val ad = splashAd2
        // Loads only when a status is returned and reports not loading. A null status skips the
        // load, so repeat calls never stack requests.
        if (ad != null && ad.checkAdStatus()?.isLoading == false) {
            lastLoadTime2 = System.currentTimeMillis()
            splashAd2?.loadAd()
            MainActivity.logEvent("Pop_Ad_Load_Start", null)
            AdLogger.log("ToponPopAdMgr preload() call loadAd()")
        }
    }
    fun loadNext2(context: Context) {
        // Only retry 30 seconds after the last "no ad" error
        if (System.currentTimeMillis() - lastFailTime2 > 30000) {
            AdLogger.log("ToponPopAdMgr loadNext() ${splashAd2?.checkAdStatus()?.isLoading()}")
            val ad = splashAd2
            if (ad != null && ad.checkAdStatus()?.isLoading == false) {
                lastLoadTime2 = System.currentTimeMillis()
                splashAd2?.loadAd()
                MainActivity.logEvent("Pop_Ad_Load_Start", null)
            }
        }
    }

    fun setSplashAdCallback(callback: SplashAdCallback?) {
        splashAdCallback2 = callback
    }

    private var splashListener: ATSplashExListener = object : ATSplashExListener {
        override fun onAdLoaded(isTimeout: Boolean) {
            AdLogger.log("ToponPopAdMgr onAdLoaded isTimeout:$isTimeout")
            // Rounded up to whole seconds from the last recorded load start, so 1200 ms logs 2 and
            // exactly 1000 ms logs 1.
            val loadSeconds = ceil((System.currentTimeMillis() - lastLoadTime2).toDouble() / 1000.0).toInt()
            AdLogger.log("ToponPopAdMgr onAdLoaded time:$loadSeconds")
            val timeParams = JSONObject().apply {
                put("time", loadSeconds)
            }
            MainActivity.logEvent("Pop_Load_Time", timeParams)
            MainActivity.logEvent("Pop_Topon_Load_Time", timeParams)
            // A late load after onAdLoadTimeout already fired: timing is still logged, but the
            // callback is not told again and retryCount2 is not reset.
            if (isTimeout) {
                return
            }
            splashAdCallback2?.onAdLoaded()
            retryCount2 = 0
        }

        override fun onAdLoadTimeout() {
            splashAdCallback2?.onAdLoadTimeout()
            AdLogger.log("ToponPopAdMgr onAdLoadTimeout")
            MainActivity.logEvent("Pop_Ad_Load_Time_Out", null)
            // Allows at most MAX_RETRY2 (3) reloads after timeouts. The counter resets only on a
            // load that was not late.
            if (retryCount2 < MAX_RETRY2) {
                retryCount2++
                lastLoadTime2 = System.currentTimeMillis()
                splashAd2?.loadAd()
                MainActivity.logEvent("Pop_Ad_Load_Start", null)
            }
        }

        override fun onNoAdError(adError: AdError) {
            AdLogger.log("ToponPopAdMgr onNoAdError adError:$adError")
            AdLogger.log("ToponPopAdMgr onNoAdError callback is null ${splashAdCallback2 == null}")
            splashAdCallback2?.onNoAd()
            // Starts the 30 second gate that loadNext2 checks. While this is still 0, the first
            // loadNext2 call passes.
            lastFailTime2 = System.currentTimeMillis()
            MainActivity.logEvent("Pop_Ad_Load_No_Ad", null)
        }

        override fun onAdShow(aTAdInfo: ATAdInfo) {
            AdLogger.log("ToponPopAdMgr onAdShow entity:$aTAdInfo")
            MainActivity.postAdData("Pop_Show", aTAdInfo)
            MainActivity.logAdImpression(aTAdInfo)
            MainActivity.logEvent("Pop_Show", JSONObject().apply {
                put("scene", scene2)
            })
            MainActivity.logEvent("Pop_Show_$scene2", null)
        }

        override fun onAdClick(aTAdInfo: ATAdInfo) {
            AdLogger.log("ToponPopAdMgr onAdClick")
        }

        override fun onAdDismiss(
            aTAdInfo: ATAdInfo,
            aTSplashAdExtraInfo: ATSplashAdExtraInfo
        ) {
            // Starts fetching the next ad before the callback runs, so a later showSplash can find
            // one ready.
            if (splashAd2?.checkAdStatus()?.isLoading == false) {
                lastLoadTime2 = System.currentTimeMillis()
                splashAd2?.loadAd()
                MainActivity.logEvent("Pop_Ad_Load_Start", null)
            }
            splashAdCallback2?.onAdDismiss()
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
        // Stored so onAdShow tags its events with the scene of the most recent showSplash call.
        this.scene2 = scene
        if (splashAd2 == null) {
            splashAd2 = ATSplashAd(
                context,
                AdConfig2.getAdId(context.applicationContext), splashListener, 8000, ""
            )
        }
        val sceneParams = JSONObject().apply {
            put("scene", scene)
        }
        if (splashAd2?.isAdReady() == true) {
            MainActivity.logEvent("Pop_Mgr_Call_Show_$scene", sceneParams)
            AdLogger.log("networkFirmId: ${splashAd2?.checkAdStatus()?.aTTopAdInfo?.networkFirmId}")
            // Ads from network firm 2 close the host activity after being shown
            val loadToBigPic =
                splashAd2?.checkAdStatus()?.aTTopAdInfo?.networkFirmId == 2
            splashAd2?.show(context, container)
            // Checked after show so the ad is handed to the activity before it finishes.
            if (loadToBigPic) {
                context.finish()
            }
            AdLogger.log("ToponPopAdMgr loadSplash call show ${container.getVisibility() == View.VISIBLE}" + " context.isFinishing=" + context.isFinishing)
        } else {
            MainActivity.logEvent("Pop_Ad_Display_Failed", sceneParams)
            AdLogger.log("ToponPopAdMgr loadSplash loadAd isLoading:${splashAd2?.checkAdStatus()?.isLoading}")
            // A missing ad is not shown once it loads; the caller learns of it through onAdLoaded
            // and must call showSplash again.
            if (splashAd2?.checkAdStatus()?.isLoading == false) {
                lastLoadTime2 = System.currentTimeMillis()
                splashAd2?.loadAd()
                MainActivity.logEvent("Pop_Ad_Load_Start", null)
                AdLogger.log("ToponPopAdMgr loadSplash loadAd now")
            }
        }
    }

    interface SplashAdCallback {
        fun onAdLoaded()

        fun onAdLoadTimeout()

        fun onNoAd()

        fun onAdDismiss()
    }
}
