package com.dratato.ropureflix

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.dratato.ropureflix.pop.PopAdManager
import org.json.JSONObject

/**
 * The launcher activity: shows the cold-open splash ad and preloads the pop ad.
 */
class MainActivity : Activity() {
    private lateinit var splashContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No remote config service is served, so the config is the defaults that ship with the app.
        val defaults = JSONObject(resources.openRawResource(R.raw.remote_config_defaults).bufferedReader().use { it.readText() })
        // Each onCreate replaces the map from before.
        firebaseConfig = defaults.keys().asSequence().associateWith { defaults.get(it) }
        splashContainer = FrameLayout(this)
        setContentView(splashContainer)
        // A load that finishes in time shows the ad while the splash is up; a dismissal, a no-ad or
        // a timeout leaves the splash.
        SplashAdManager.callback = object : SplashAdManager.SplashAdCallback {
            override fun onAdLoaded() {
                // After leaveSplash the container is GONE, so a late load places nothing.
                if (splashContainer.visibility == View.VISIBLE) {
                    SplashAdManager.loadSplash(this@MainActivity, splashContainer, true)
                }
            }

            override fun onAdDismiss() = leaveSplash()

            override fun onNoAdError() = leaveSplash()

            override fun onAdLoadTimeout() = leaveSplash()
        }
        SplashAdManager.loadSplash(this, splashContainer, true)
        PopAdManager.loadPopAd(this)
    }

    private fun leaveSplash() {
        // Hidden rather than removed, so the visibility check in onAdLoaded sees it.
        splashContainer.visibility = View.GONE
    }

    companion object {
        /**
         * StartExample reads the log under this tag.
         */
        private const val TAG = "Analytics"

        /**
         * The remote config values, e.g. is_debugger and Pop_ADS_Skip_Time.
         */
        var firebaseConfig: Map<String, Any>? = null

        /**
         * When an ad was last shown, in milliseconds since the epoch.
         */
        var lastAdShowTime = 0L
            /**
             * Only modifyLastAdShowTimeForNative changes it.
             */
            private set

        // No analytics package is served, so events go to the log.
        fun logEvent(name: String, params: JSONObject?) {
            // A null params logs as "{}".
            Log.i(TAG, "$name ${params ?: "{}"}")
        }

        fun postAdData(name: String, adInfo: ATAdInfo) {
            logEvent(name, adJson(adInfo))
        }

        fun logAdImpression(adInfo: ATAdInfo) {
            logEvent("ad_impression", adJson(adInfo))
        }

        private fun adJson(adInfo: ATAdInfo) = JSONObject()
            .put("placement", adInfo.topOnPlacementId)
            .put("network_firm_id", adInfo.networkFirmId)
            .put("revenue", adInfo.publisherRevenue)

        fun modifyLastAdShowTimeForNative() {
            // Wall-clock time, so it moves when the system clock is changed.
            lastAdShowTime = System.currentTimeMillis()
        }
    }
}
