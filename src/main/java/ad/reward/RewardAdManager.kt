/*
 * Keeps at most one loaded rewarded-video ad per slot id and relays its load, show and interaction
 * events to Flutter under the "RewardedVideoCall" name. Three maps keyed by slot id hold the
 * shared state: cached requests, ads loaded but not yet shown, and a load-in-progress flag. loadAd
 * fills loadedAds from the loader's asynchronous callback, while showAd takes the ad out of the
 * map before showing it. isAdReady and isAdExpired only inspect that map. A slot therefore needs a
 * successful loadAd before each showAd.
 */
package ad.reward

import bigo.bidding.BigoAdUtils
import bigo.bidding.BigoFlutterEventManager
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

/**
 * Single shared instance, reached through instance; the three maps are plain mutable maps with no
 * locking of their own.
 */
class RewardAdManager private constructor() {
    /**
     * Each request is built once per slot id and reused for every later load of that slot.
     */
    private val adRequests = mutableMapOf<String, RewardVideoAdRequest>()
    /**
     * Holds ads that are loaded but not yet shown or destroyed; showAd and destroyAd take ads out
     * of it.
     */
    private val loadedAds = mutableMapOf<String, RewardVideoAd>()
    // 1 while a load is in progress for the slot, 0 otherwise
    private val loadStates = mutableMapOf<String, Int>()

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RewardAdManager() }
        val instance: RewardAdManager by lazyInstance
    }

    /**
     * Removes and destroys only an unshown ad; the load flag and cached request stay, and an ad
     * already passed to showAd is no longer here.
     */
    fun destroyAd(slotId: String) {
        loadedAds.remove(slotId)?.destroy()
    }

    fun getOrCreateRequest(slotId: String): RewardVideoAdRequest {
        return adRequests.getOrPut(slotId) {
            RewardVideoAdRequest.Builder().withSlotId(slotId).build()
        }
    }

    /**
     * A slot with no loaded ad reads as not expired, so false does not imply an ad is present.
     */
    fun isAdExpired(slotId: String): Boolean {
        return loadedAds[slotId]?.isExpired ?: false
    }

    /**
     * Ready means only that an ad is held for the slot; the ad may still be expired.
     */
    fun isAdReady(slotId: String): Boolean {
        BigoAdUtils.logDebug("Reward Ad isAdReady  ${loadedAds[slotId] != null} slotId:$slotId")
        return loadedAds[slotId] != null
    }

    /**
     * An unexpired cached ad is reported as loaded at once without a new request; an expired one
     * is removed and destroyed, and a fresh load follows.
     */
    fun loadAd(slotId: String) {
        loadedAds[slotId]?.let {
            if (!it.isExpired) {
                val data = BigoAdUtils.buildAdInfo(it)
                BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                    "RewardedVideoCall",
                    "adLoadedCallback",
                    slotId,
                    data
                )
                // Clears any in-progress flag, since the slot already has a usable ad.
                loadStates[slotId] = 0
                BigoAdUtils.logDebug("Reward Ad loaded slotId:$slotId")
                return
            } else {
                loadedAds.remove(slotId)
                it.destroy()
            }
        }

        // Two loadAd calls in a row for slot "a": the first sets state 1 and starts the loader,
        // the second sees 1 and returns with no callback of its own.
        val state = loadStates[slotId] ?: 0
        BigoAdUtils.logDebug("Reward loadAd() slotId:$slotId state:$state")
        if (state == 1) return
        loadStates[slotId] = 1

        val request = getOrCreateRequest(slotId)
        // A new loader is built per call, and the listener captures slotId so results are stored
        // under the slot that asked.
        val loader = RewardVideoAdLoader.Builder().withAdLoadListener(object : AdLoadListener<RewardVideoAd> {
            override fun onAdLoaded(ad: RewardVideoAd) {
                // Overwrites any ad already stored under the slot without destroying it.
                loadedAds[slotId] = ad
                val data = BigoAdUtils.buildAdInfo(ad)
                BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                    "RewardedVideoCall",
                    "adLoadedCallback",
                    slotId,
                    data
                )
                // Resetting the flag on success, and on error below, lets the next loadAd start a
                // new request.
                loadStates[slotId] = 0
                BigoAdUtils.logDebug("Reward Ad loaded slotId:$slotId")
            }

            override fun onError(adError: AdError) {
                val data = mutableMapOf<String, Any>()
                data["code"] = adError.code.toString()
                data["message"] = adError.message
                // Load failures use sendCallback, while the loaded event uses
                // sendCallbackToFlutter.
                BigoFlutterEventManager.getInstance().sendCallback(
                    "RewardedVideoCall",
                    "adLoadFailCallback",
                    slotId,
                    data
                )
                loadStates[slotId] = 0
                BigoAdUtils.logDebug("Reward Ad load fail slotId:$slotId code:${adError.code} message:${adError.message}")
            }
        }).build()

        loader.loadAd(request)
    }

    fun showAd(slotId: String) {
        // Removing before showing makes isAdReady false at once, and a second showAd reports not
        // ready instead of showing the same ad twice.
        val ad = loadedAds.remove(slotId)
        if (ad != null) {
            // The listener captures ad, so each event carries info built from the shown ad.
            ad.setAdInteractionListener(object : RewardAdInteractionListener {
                override fun onAdOpened() {
                    BigoAdUtils.logDebug("Reward Ad opened success slotId:$slotId")
                }

                override fun onAdClicked() {
                    val data = BigoAdUtils.buildAdInfo(ad)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                        "RewardedVideoCall",
                        "adClickedCallback",
                        slotId,
                        data
                    )
                    BigoAdUtils.logDebug("Reward Ad clicked success slotId:$slotId")
                }

                override fun onAdRewarded() {
                    val data = BigoAdUtils.buildAdInfo(ad)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                        "RewardedVideoCall",
                        "adRewardSuccessCallback",
                        slotId,
                        data
                    )
                    BigoAdUtils.logDebug("Reward Ad rewarded success slotId:$slotId")
                }

                override fun onAdClosed() {
                    val data = BigoAdUtils.buildAdInfo(ad)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                        "RewardedVideoCall",
                        "adCloseCallback",
                        slotId,
                        data
                    )
                    // The shown ad is destroyed here or in onAdError, because destroyAd can no
                    // longer reach it through the map.
                    ad.destroy()
                    BigoAdUtils.logDebug("Reward Ad closed success slotId:$slotId")
                }

                override fun onAdError(adError: AdError) {
                    // The ad info is copied into a mutable map so the error code and message can
                    // be added.
                    val data = BigoAdUtils.buildAdInfo(ad).toMutableMap()
                    data["code"] = adError.code.toString()
                    data["message"] = adError.message
                    BigoFlutterEventManager.getInstance().sendCallback(
                        "RewardedVideoCall",
                        "adShowFailCallback",
                        slotId,
                        data
                    )
                    ad.destroy()
                    BigoAdUtils.logDebug("Reward Ad show fail slotId:$slotId code:${adError.code} message:${adError.message}")
                }

                override fun onAdImpression() {
                    val data = BigoAdUtils.buildAdInfo(ad)
                    BigoFlutterEventManager.getInstance().sendCallbackToFlutter(
                        "RewardedVideoCall",
                        "adShowSuccessCallback",
                        slotId,
                        data
                    )
                    BigoAdUtils.logDebug("Reward Ad show success slotId:$slotId")
                }
            })
            ad.show()
        } else {
            // A not-ready show failure uses code "-1" in the same code and message shape as SDK
            // errors.
            val data = mutableMapOf<String, Any>()
            data["code"] = "-1"
            data["message"] = "reward ad not ready, slotId:$slotId"
            BigoFlutterEventManager.getInstance().sendCallback(
                "RewardedVideoCall",
                "adShowFailCallback",
                slotId,
                data
            )
            BigoAdUtils.logDebug("Reward Ad show fail, reward ad not ready slotId:$slotId")
        }
    }
}
