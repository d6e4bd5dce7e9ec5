package com.dratato.ropureflix.pop

import android.content.Context
import com.dratato.ropureflix.App
import com.dratato.ropureflix.AdLogger
import com.dratato.ropureflix.MainActivity
import org.json.JSONException
import org.json.JSONObject

object PopAdManager {

    fun loadPopAd(context: Context) {
        PopAdManager2.preload2(context)
    }

    @Throws(JSONException::class)
    fun showPopAd(context: Context, scene: String): Boolean {
        val app = App.instance
        if (app != null && !app.hasStartedActivities()) {
            MainActivity.logEvent("Pop_Start_Ac_Fail_On_Back_$scene", null)
            return false
        }

        if (PopAdManager2.splashAd != null && PopAdManager2.splashAd!!.isAdReady) {
            AdLogger.log("PopAd show() start PopAdActivity")
            val object1 = JSONObject()
            object1.put("scene", scene)
            MainActivity.logEvent("Pop_Start_Ac_$scene", object1)
            PopAdActivity.launch(context, scene)
            return true
        } else {
            PopAdManager2.loadNext2(context)
            AdLogger.log("PopAd show() return ad not ready and call loadAd()")
        }

        return false
    }
}
