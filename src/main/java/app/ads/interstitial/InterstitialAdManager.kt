/*
 * Keeps at most one loaded interstitial per slot id and relays its load, show, click and close
 * events to Flutter through BigoFlutterEventManager under the "InterstitialCall" name. loadAd
 * either reports a still-valid stored ad at once or starts a loader, unless a load for that slot
 * is already in flight. A successful load puts the ad into loadedAds, and showAd takes it out
 * before showing it. The three maps are keyed by slot id and are shared by the public methods and
 * the loader and interaction callbacks. The plugin reaches this class only through the lazily
 * created instance.
 */
package app.ads.interstitial

import bigo.bidding.BigoAdUtils
import bigo.bidding.BigoFlutterEventManager
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest
import sg.bigo.ads.controller.loader.AbstractAdLoader

class InterstitialAdManager {

    /**
     * Each slot's request is built once and reused for every later load of that slot.
     */
    private val adRequests = mutableMapOf<String, InterstitialAdRequest>()
    private val loadedAds = mutableMapOf<String, InterstitialAd>()
    /**
     * Per-slot load state is 1 while a load is in flight and 0 otherwise; a missing entry counts
     * as 0.
     */
    private val loadStates = mutableMapOf<String, Int>()

    companion object {
        // SYNCHRONIZED mode makes the object get created once, even if several threads touch
        // instance first at the same moment.
        val instance: InterstitialAdManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            InterstitialAdManager()
        }
    }

    private fun getOrCreateRequest(slotId: String): InterstitialAdRequest {
        var request = adRequests[slotId]
        if (request == null) {
            request = InterstitialAdRequest.Builder().withSlotId(slotId).build()
            adRequests[slotId] = request
        }
        return request
    }

    fun loadAd(slotId: String) {
        // An unexpired stored ad short-circuits the load: Flutter gets adLoadedCallback again for
        // the same ad and no request is made. An expired ad is removed and destroyed, and the code
        // then falls through to a fresh load.
        loadedAds[slotId]?.let {
            if (it.isExpired) {
                loadedAds.remove(slotId)
                it.destroy()
            } else {
                val adInfo = BigoAdUtils.buildAdInfo(it)
                BigoFlutterEventManager.getInstance().sendCallbackToFlutter("InterstitialCall", "adLoadedCallback", slotId, adInfo)
                loadStates[slotId] = 0
                BigoAdUtils.logDebug("Reward Ad loaded slotId:$slotId")
                return
            }
        }

        val state = loadStates[slotId] ?: 0
        BigoAdUtils.logDebug("Interstitial loadAd() slotId:$slotId state:$state")
        // A second loadAd for a slot whose load is still running returns silently, so Flutter
        // hears only the first load's outcome.
        if (state == 1) {
            // already loading
            return
        }
        // This is set before the loader starts, and both onAdLoaded and onError reset it to 0, so
        // a later loadAd can go ahead after either outcome.
        loadStates[slotId] = 1

        val request = getOrCreateRequest(slotId)
        val adLoader: AbstractAdLoader = InterstitialAdLoader.Builder()
            .withAdLoadListener(object : AdLoadListener<InterstitialAd> {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // Storing the ad here is what makes isAdReady return true and lets showAd find
                    // it.
                    loadedAds[slotId] = interstitialAd
                    val adInfo = BigoAdUtils.buildAdInfo(interstitialAd)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter("InterstitialCall", "adLoadedCallback", slotId, adInfo)
                    loadStates[slotId] = 0
                    BigoAdUtils.logDebug("Interstitial Ad loaded slotId:$slotId")
                }

                override fun onError(error: AdError) {
                    BigoAdUtils.logDebug("Interstitial Ad load fail slotId:$slotId" + " code:" + error.code + " msg:" + error.message)
                    val errorInfo = mutableMapOf<String, Any>()
                    errorInfo["code"] = error.code.toString()
                    errorInfo["message"] = error.message
                    BigoFlutterEventManager.getInstance().sendCallback("InterstitialCall", "adLoadFailCallback", slotId, errorInfo)
                    loadStates[slotId] = 0
                }
            })
            .build()
        adLoader.loadAd(request)
    }

    fun showAd(slotId: String) {
        // The ad is removed before it is shown, so it can be shown only once. Afterwards isAdReady
        // returns false and destroyAd does nothing for this slot; the ad is destroyed in
        // onAdClosed or onAdError instead.
        val interstitialAd = loadedAds.remove(slotId)
        if (interstitialAd != null) {
            interstitialAd.setAdInteractionListener(object : AdInteractionListener {
                override fun onAdImpression() {
                    val adInfo = BigoAdUtils.buildAdInfo(interstitialAd)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter("InterstitialCall", "adShowSuccessCallback", slotId, adInfo)
                    BigoAdUtils.logDebug("Interstitial Ad show success slotId:$slotId")
                }

                override fun onAdOpened() {
                    BigoAdUtils.logDebug("Interstitial Ad opened slotId:$slotId")
                }

                override fun onAdClosed() {
                    val adInfo = BigoAdUtils.buildAdInfo(interstitialAd)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter("InterstitialCall", "adCloseCallback", slotId, adInfo)
                    interstitialAd.destroy()
                    BigoAdUtils.logDebug("Interstitial Ad closed slotId:$slotId")
                }

                override fun onAdClicked() {
                    val adInfo = BigoAdUtils.buildAdInfo(interstitialAd)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter("InterstitialCall", "adClickedCallback", slotId, adInfo)
                    BigoAdUtils.logDebug("Interstitial Ad clicked slotId:$slotId")
                }

                override fun onAdError(error: AdError) {
                    // toMutableMap gives a mutable copy, so the error code and message can be
                    // added next to the ad info.
                    val adInfo = BigoAdUtils.buildAdInfo(interstitialAd).toMutableMap()
                    adInfo["code"] = error.code.toString()
                    adInfo["message"] = error.message
                    BigoFlutterEventManager.getInstance().sendCallback("InterstitialCall", "adShowFailCallback", slotId, adInfo)
                    interstitialAd.destroy()
                    BigoAdUtils.logDebug("Interstitial Ad show fail slotId:$slotId")
                }
            })
            interstitialAd.show()
        } else {
            // This path is taken when no ad is stored for the slot: never loaded, still loading,
            // failed, destroyed, or already shown. Flutter gets adShowFailCallback with code "-1".
            val errorInfo = mutableMapOf<String, Any>()
            errorInfo["code"] = "-1"
            errorInfo["message"] = "interstitial ad not ready, slotId:$slotId"
            BigoFlutterEventManager.getInstance().sendCallback("InterstitialCall", "adShowFailCallback", slotId, errorInfo)
            BigoAdUtils.logDebug("Interstitial Ad interstitial ad not ready slotId:$slotId")
        }
    }

    /**
     * Returns true for any stored ad, even an expired one; isAdExpired is what tells the two cases
     * apart.
     */
    fun isAdReady(slotId: String): Boolean {
        val interstitialAd = loadedAds[slotId]
        BigoAdUtils.logDebug("Interstitial Ad isAdReady  " + (interstitialAd != null) + " slotId:" + slotId)
        return interstitialAd != null
    }

    fun isAdExpired(slotId: String): Boolean {
        // Returns false when no ad is stored for the slot.
        return loadedAds[slotId]?.isExpired ?: false
    }

    /**
     * This does nothing if no ad is stored. It leaves the cached request and the load state alone,
     * so a load still in flight can store a new ad afterwards.
     */
    fun destroyAd(slotId: String) {
        loadedAds.remove(slotId)?.destroy()
    }
}
