/*
 * Keeps at most one loaded splash ad per slot id, loads it through the SplashAdLoader SDK and
 * shows it. Each outcome goes to Flutter as a "SplashCall" event: adLoadedCallback,
 * adLoadFailCallback, adShowSuccessCallback, adClickedCallback, adCloseCallback or
 * adShowFailCallback. Three maps keyed by slot id hold the state: cached requests, ads loaded but
 * not yet shown, and a load-in-progress flag. The expected order per slot is loadAd, then wait for
 * adLoadedCallback, then showAd. Showing takes the ad out of the cache, so each load serves at
 * most one show.
 */
package ads.splash

import bigo.bidding.BigoAdUtils
import bigo.bidding.BigoFlutterEventManager
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdInteractionListener
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

class SplashAdManager {

    companion object SplashAdManagerInstances {
        val instance: SplashAdManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SplashAdManager()
        }
    }

    /**
     * Built once per slot by getOrCreateRequest and reused on every later load of that slot.
     */
    private val adRequests = mutableMapOf<String, SplashAdRequest>()
    /**
     * Holds an ad from onAdLoaded until showAd or destroyAd removes it; whether an entry is
     * present here is what isAdReady reports.
     */
    private val loadedAds = mutableMapOf<String, SplashAd>()
    /**
     * Per-slot load flag: 1 while a loader request is in flight, 0 otherwise; an absent entry
     * reads as 0.
     */
    private val loadStates = mutableMapOf<String, Int>()

    fun destroyAd(slotId: String) {
        loadedAds.remove(slotId)?.destroy()
    }

    fun isAdReady(slotId: String): Boolean {
        BigoAdUtils.logDebug("Splash Ad isAdReady  ${loadedAds[slotId] != null}" + " slotId:" + slotId)
        return loadedAds[slotId] != null
    }

    fun isAdExpired(slotId: String): Boolean {
        // A slot with no loaded ad reports false, so callers must check isAdReady as well.
        return loadedAds[slotId]?.isExpired ?: false
    }

    private fun getOrCreateRequest(slotId: String): SplashAdRequest {
        var request = adRequests[slotId]
        if (request == null) {
            request = SplashAdRequest.Builder()
                .withSlotId(slotId)
                .build()
            adRequests[slotId] = request
        }
        return request
    }

    fun loadAd(slotId: String) {
        // A cached, unexpired ad is reported as loaded again at once, with no new request to the
        // SDK.
        val ad = loadedAds[slotId]
        if (ad != null) {
            if (!ad.isExpired) {
                val extraInfo = BigoAdUtils.buildAdInfo(ad)
                BigoFlutterEventManager.getInstance().sendCallbackToFlutter("SplashCall", "adLoadedCallback", slotId, extraInfo)
                loadStates[slotId] = 0
                BigoAdUtils.logDebug("Reward Ad loaded slotId:" + slotId)
                return
            } else {
                // 清理缓存
                loadedAds.remove(slotId)
                // An expired ad is dropped and destroyed, then loading continues as if the slot
                // were empty.
                ad.destroy()
            }
        }
        var status = loadStates[slotId] ?: 0
        BigoAdUtils.logDebug("Splash loadAd() slotId:" + slotId + " state:" + status)
        // A second loadAd while one is in flight returns with no event; Flutter gets only the
        // first request's adLoadedCallback or adLoadFailCallback.
        if (status == 1) {
            return
        }
        status = 1
        loadStates[slotId] = status
        val loaderRequest = getOrCreateRequest(slotId)
        val adLoader = SplashAdLoader.Builder()
            .withAdLoadListener(object : AdLoadListener<SplashAd> {
                override fun onAdLoaded(ad: SplashAd) {
                    loadedAds[slotId] = ad
                    val extraInfo = BigoAdUtils.buildAdInfo(ad)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                        "SplashCall",
                        "adLoadedCallback",
                        slotId,
                        extraInfo
                    )
                    loadStates[slotId] = 0
                    BigoAdUtils.logDebug("Splash Ad loaded slotId:" + slotId)
                }

                override fun onError(error: AdError) {
                    val extraInfo = mutableMapOf<String, Any>(
                        "code" to error.code.toString(),
                        "message" to error.message
                    )
                    BigoFlutterEventManager.getInstance().sendCallback(
                        "SplashCall",
                        "adLoadFailCallback",
                        slotId,
                        extraInfo
                    )
                    // Both listener branches reset the flag to 0, so a later loadAd can retry; for
                    // example, after an error a second call starts a fresh request.
                    loadStates[slotId] = 0
                    BigoAdUtils.logDebug(
                        ("Splash Ad load fail slotId:" + slotId) + " code:" + error.code + " message:" + error.message
                    )
                }
            })
            .build()
        adLoader.loadAd(loaderRequest)
    }

    fun showAd(slotId: String) {
        // The ad is removed before it is shown, so isAdReady turns false at once and a second
        // showAd for the slot fails with code "-1" until a new load completes.
        val ad = loadedAds.remove(slotId)
        if (ad != null) {
            ad.setAdInteractionListener(object : SplashAdInteractionListener {
                override fun onAdOpened() {

                }

                // A skip, like a countdown that runs to its end, is reported to Flutter as
                // adCloseCallback, and the ad is destroyed.
                override fun onAdSkipped() {
                    val extraInfo = BigoAdUtils.buildAdInfo(ad)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                        "SplashCall",
                        "adCloseCallback",
                        slotId,
                        extraInfo
                    )
                    ad.destroy()
                    BigoAdUtils.logDebug("Splash Ad skipped slotId:" + slotId)
                }

                override fun onAdFinished() {
                    onAdSkipped()
                }

                override fun onAdClosed() {
                }

                override fun onAdClicked() {
                    val extraInfo = BigoAdUtils.buildAdInfo(ad)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                        "SplashCall",
                        "adClickedCallback",
                        slotId,
                        extraInfo
                    )
                    BigoAdUtils.logDebug("Splash Ad clicked slotId:" + slotId)
                }

                override fun onAdError(error: AdError) {
                    // Copies the ad info into a mutable map so the SDK error code and message can
                    // be added to it.
                    val extraInfo = BigoAdUtils.buildAdInfo(ad).toMutableMap()
                    extraInfo["code"]=error.code.toString()
                    extraInfo["message"] = error.message
                    BigoFlutterEventManager.getInstance().sendCallback(
                        "SplashCall",
                        "adShowFailCallback",
                        slotId,
                        extraInfo
                    )
                    // The ad was already taken out of loadedAds, so after this destroy the manager
                    // holds no reference to it.
                    ad.destroy()
                    BigoAdUtils.logDebug(
                        ("Splash Ad show fail slotId:" + slotId) + " code:" + error.code + " message:" + error.message
                    )
                }

                override fun onAdImpression() {
                    // Flutter receives the impression, not the ad.show() call, as
                    // adShowSuccessCallback.
                    val extraInfo = BigoAdUtils.buildAdInfo(ad)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                        "SplashCall",
                        "adShowSuccessCallback",
                        slotId,
                        extraInfo
                    )
                    BigoAdUtils.logDebug("Splash Ad show success slotId:" + slotId)
                }
            })
            ad.show()
        } else {
            // With no loaded ad for the slot, the failure is reported at once with code "-1" and
            // nothing is shown.
            val extraInfo = mutableMapOf<String, Any>(
                "code" to "-1",
                "message" to "splash ad not ready, slotId:$slotId"
            )
            BigoFlutterEventManager.getInstance().sendCallback(
                "SplashCall",
                "adShowFailCallback",
                slotId,
                extraInfo
            )
            BigoAdUtils.logDebug(
                ("Splash Ad show fail slotId:" + slotId) + " code:" + extraInfo["code"] + " message:" + extraInfo["message"] + " "
            )
        }
    }
}
