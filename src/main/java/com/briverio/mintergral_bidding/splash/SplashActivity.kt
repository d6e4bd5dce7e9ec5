/*
 * Opens a full-screen activity that shows one splash ad already loaded for the placementId and
 * unitId pair passed in the intent. onCreate binds the layout's ad container and reads the two
 * extras. showSplash then looks up the shared SplashAdManager state for that slot. It either
 * renders the ad into the container or reports a show failure through FlutterEventManager.
 */
package com.briverio.mintergral_bidding.splash

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.briverio.mintergral_bidding.R
import mintegral.bridge.FlutterEventManager
import mintegral.bridge.MintegralUtils

class SplashActivity : Activity() {
    lateinit var adContainer: FrameLayout

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        adContainer = findViewById(R.id.adContainer)

        // A missing extra becomes an empty string, so with both absent the slot key looked up is
        // "_".
        val placementId = intent.getStringExtra("placementId") ?: ""
        val unitId = intent.getStringExtra("unitId") ?: ""

        showSplash(this, placementId, unitId)
    }


    fun showSplash(context: Context, placementId: String, unitId: String) {
        val slotId = "${placementId}_$unitId"

        val splashManager = SplashAdManager.instance
        val splashHandler = splashManager.handlers[slotId]
        // The ids and the bid response are removed before showing, so this path uses up the loaded
        // ad. A second show for the same slot fails with code 103 until a new bid and load fill
        // them again.
        val mbridgeIds = splashManager.ids.remove(slotId)
        val bidResponse = splashManager.bidResponses.remove(slotId)

        if (mbridgeIds != null && splashHandler != null) {
            // The handler stays in the manager for reuse, and the token is null when no bid
            // response was stored for the slot.
            splashHandler.show(adContainer, bidResponse?.bidToken)
        } else {
            val logicErrors = mutableMapOf<String, Any>()
            logicErrors["code"] = 103
            logicErrors["message"] = "Mintegral_SplashAd not ready, placementId:${placementId} unitId:${unitId}"
            FlutterEventManager.getInstance().sendCallback("SplashCall", "adShowFailCallback", placementId, unitId, logicErrors)
            MintegralUtils.logDebug("Mintegral_SplashAd show fail placementId:${placementId} unitId:${unitId} code:${logicErrors["code"]} message:${logicErrors["message"]} ")
        }
    }
}
