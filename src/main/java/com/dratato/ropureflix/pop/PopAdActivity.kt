/*
 * Full-screen host for a pop ad. onCreate binds the views, starts a one-second countdown,
 * registers a callback on PopAdManager and asks it to show the ready ad in adContainer. The close
 * control stays disabled until skipSeconds ticks have passed. It then becomes a Close button that
 * preloads the next pop ad, records the show time and finishes. Back is swallowed, so the activity
 * ends through that button, the ad's dismiss callback or PopAdManager finishing it after show.
 * launch passes in the scene string that tags the logged events.
 */
package com.dratato.ropureflix.pop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratato.ropureflix.AdLogger
import com.dratato.ropureflix.MainActivity
import com.dratato.ropureflix.R
import common.ScreenUtils
import org.json.JSONObject

class PopAdActivity : Activity() {
    var adContainer: FrameLayout? = null
    private var closeLayout: LinearLayout? = null
    var elapsedSeconds=0
    /**
     * Starts at 3 and is replaced in onCreate by Pop_ADS_Skip_Time from
     * MainActivity.firebaseConfig when that key is present.
     */
    var skipSeconds = 3
    var scene=""

    private var progressIcon: ImageView? = null
    private var countdownText: TextView? = null

    /**
     * Removing pending message 2000 first keeps a single tick chain running if this is called
     * again.
     */
    fun startCountdown() {
        elapsedSeconds = 0
        handler.removeMessages(2000)

        handler.sendEmptyMessageDelayed(2000,1000L)
    }
    private val handler= @SuppressLint("HandlerLeak")
    object:Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                2000->{
                    elapsedSeconds++
                    if (elapsedSeconds < skipSeconds) {
                        closeLayout!!.isEnabled = false
                        closeLayout!!.isClickable = false
                        countdownText!!.setTextColor(Color.BLACK)
                        countdownText!!.text ="${skipSeconds - elapsedSeconds}s  Loading..."
                            progressIcon!!.visibility = View.GONE
                        sendEmptyMessageDelayed(2000,1000L)
                    } else {
                        // 倒计时结束，允许点击关闭
                        closeLayout!!.isEnabled=true
                        closeLayout!!.isClickable=true
                        closeLayout!!.setBackgroundResource(R.drawable.shape_ebff78_corner_17)
                        countdownText!!.setTextColor(Color.BLACK)
                        countdownText!!.text ="Close"
                        progressIcon!!.visibility = View.VISIBLE
                        closeLayout!!.setOnClickListener {
                            // 手动关闭时也更新最后显示时间
                            PopAdManager.preload(this@PopAdActivity)
                            MainActivity.modifyLastAdShowTimeForNative()
                            finish()
                        }
                    }
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_ad_layout)
        adContainer = findViewById(R.id.ad_container)
        closeLayout = findViewById(R.id.layout_close)
        progressIcon = findViewById(R.id.progress_icon)
        countdownText = findViewById(R.id.tv_countdown)
        scene = intent.getStringExtra("scene") ?: ""
        // The first tick comes one second later, so it already sees the skipSeconds value read
        // just below.
        startCountdown()
        if (MainActivity.firebaseConfig != null) {
            // The value is cast to Int, so the config must hold an Int under this key.
            if (MainActivity.firebaseConfig!!["Pop_ADS_Skip_Time"] != null) skipSeconds =
                MainActivity.firebaseConfig!!["Pop_ADS_Skip_Time"] as Int
            AdLogger.log("PopAdActivity MAX_SECOND: " + skipSeconds)
        }
        // post runs after layout, so the measured sizes are logged; the percent is container area
        // over screen area, e.g. 1080x1800 in 1080x2400 gives 0.75.
        adContainer!!.post {
            AdLogger.log("mAdContainer: width = " + adContainer!!.width + "height = " + adContainer!!.height)
            AdLogger.log("Screen: width = " + ScreenUtils.getScreenWidth(this) + "height = " + ScreenUtils.getScreenHeight(
                this
            )
            )
            val containerSize = adContainer!!.width * adContainer!!.height
            val screenSize = ScreenUtils.getScreenWidth(this) * ScreenUtils.getScreenHeight(this)
            AdLogger.log("mAdContainer: size = $containerSize  Screen: size = $screenSize   percent: " + containerSize * 1.0 / screenSize)
        }
        // Replaces any earlier PopAdManager callback; only dismiss acts, closing this activity
        // when the ad ends.
        PopAdManager.callback = object : PopAdManager.SplashAdCallback {
            override fun onAdLoadTimeout() {

            }

            override fun onNoAd() {

            }

            override fun onAdLoaded() {

            }

            override fun onAdDismiss() {
               closeActivity()
            }
        }
        val sceneParams=JSONObject()
        sceneParams.put("scene",scene)
        MainActivity.logEvent("Pop_Ac_OnCreate_$scene",sceneParams)
        PopAdManager.showSplash(
            this,
            adContainer!!,
            scene
        )
    }

    private fun closeActivity() {
        this.finish()
    }

    override fun onBackPressed() {
        // 禁用返回键
    }

    /**
     * Returns true for Back so the key is consumed; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    companion object {
        fun launch(context: Context, scene: String) {
            val intent = Intent(context, PopAdActivity::class.java)
            intent.putExtra("scene", scene)
            context.startActivity(intent)
        }
    }
}
