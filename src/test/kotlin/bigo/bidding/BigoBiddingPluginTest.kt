/*
 * Drives BigoBiddingPlugin's method channel through DartSide. Each test sends Dart calls, then
 * advances the main looper so the SDK's posted answers arrive, then checks the events the plugin
 * sent back to Dart. Full-screen ads are keyed by slotId, while native ads are keyed by placement
 * and slotId. The tests cover loading, readiness, expiry, showing, destroying, loads that are
 * already in flight, and the native cache cap. Each test gets a new messenger, but whether the SDK
 * is initialised carries over between tests, which is why name order matters.
 */
package bigo.bidding

import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import engine.DartSide
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Drives BigoBiddingPlugin as the Flutter engine does; names sort so that the first test runs before the SDK is initialised. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class BigoBiddingPluginTest : DartSide(BigoBiddingPlugin(), "bigo_bidding") {
    /**
     * Init answers true at once; the idle lets any requests the SDK held back reach Dart.
     */
    private fun init() {
        assertEquals(true, call("initBigoSDK", "appId" to "app1").value)
        idle()
    }

    @Test
    fun a_nativeLoadTimeoutFreesTheSlotsOfRequestsThatGotNoAnswer() {
        // Before init the SDK holds requests back, so none answers within the 30 s timeout.
        repeat(4) { call("loadNativeAd", "placement" to "timeout", "slotId" to "t1") }
        // 31 s is past the 30 s timeout, so all four requests time out before the fifth is sent.
        idle(31)
        call("loadNativeAd", "placement" to "timeout", "slotId" to "t1")
        init()
        // The cap is three per placement and slot, so four answers are only possible if the
        // request made after the timeout was accepted, which means the timed-out requests had
        // released their slots.
        assertEquals(4, events("onNativeAdLoaded").size)
    }

    @Test
    fun getPlatformVersion() {
        // A method name the plugin does not know reaches the Answer as notImplemented.
        assertEquals("Android 15", call("getPlatformVersion").value)
        assertEquals("notImplemented", call("noSuchMethod").error)
    }

    @Test
    fun initNeedsAppId() {
        // Without appId, init fails with MISSING_APP_ID; the init() that follows then succeeds.
        assertEquals("MISSING_APP_ID", call("initBigoSDK").error)
        init()
    }

    @Test
    fun rewardedVideoLoadsShowsRewardsAndCloses() {
        init()
        call("loadRewardAd", "slotId" to "r1")
        idle()
        val loaded = events("RewardedVideoCall").single()
        assertEquals("adLoadedCallback", loaded["callback"])
        assertEquals("r1", loaded["slotId"])
        // The loaded event carries an extraDic map whose creative id is cr_ followed by the slot
        // id.
        assertEquals("cr_r1", (loaded["extraDic"] as Map<*, *>)["creativeId"])
        assertEquals(true, call("isRewardAdReady", "slotId" to "r1").value)
        assertEquals(false, call("isRewardAdExpired", "slotId" to "r1").value)
        call("showRewardAd", "slotId" to "r1")
        idle()
        assertEquals(listOf("adLoadedCallback", "adShowSuccessCallback", "adRewardSuccessCallback", "adCloseCallback"),
            callbacks("RewardedVideoCall"))
        // After it closes, the ad is no longer ready, so another show needs a new load; destroy
        // still answers true.
        assertEquals(false, call("isRewardAdReady", "slotId" to "r1").value)
        assertEquals(true, call("destroyRewardAd", "slotId" to "r1").value)
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        init()
        call("loadInterstitialAd", "slotId" to "i1")
        idle()
        assertEquals(true, call("isInterstitialAdReady", "slotId" to "i1").value)
        assertEquals(false, call("isInterstitialAdExpired", "slotId" to "i1").value)
        call("showInterstitialAd", "slotId" to "i1")
        idle()
        assertEquals(listOf("adLoadedCallback", "adShowSuccessCallback", "adCloseCallback"), callbacks("InterstitialCall"))
        assertEquals(true, call("destroyInterstitialAd", "slotId" to "i1").value)
    }

    @Test
    fun splashLoadsShowsAndClosesWhenItsCountdownEnds() {
        init()
        call("loadSplashAd", "slotId" to "s1")
        idle()
        assertEquals(true, call("isSplashAdReady", "slotId" to "s1").value)
        assertEquals(false, call("isSplashAdExpired", "slotId" to "s1").value)
        call("showSplashAd", "slotId" to "s1")
        // The splash closes by itself: five seconds let its countdown run out with no close call.
        idle(5)
        assertEquals(listOf("adLoadedCallback", "adShowSuccessCallback", "adCloseCallback"), callbacks("SplashCall"))
        assertEquals(false, call("isSplashAdReady", "slotId" to "s1").value)
        assertEquals(true, call("destroySplashAd", "slotId" to "s1").value)
    }

    @Test
    fun nativeAdsAreCachedListedAndDestroyed() {
        init()
        call("loadNativeAd", "placement" to "feed", "slotId" to "n1")
        idle()
        val loaded = events("onNativeAdLoaded").single()
        assertEquals("feed", loaded["placement"])
        assertEquals("Ad n1", loaded["title"])
        assertEquals(true, call("isNativeReady", "placement" to "feed").value)
        // getNativeAdList answers with maps; its single entry has the same adId as the loaded
        // event, which is the id destroyNativeAd takes.
        val list = call("getNativeAdList", "placement" to "feed").value as List<*>
        assertEquals(loaded["adId"], (list.single() as Map<*, *>)["adId"])
        assertEquals(true, call("destroyNativeAd", "adId" to loaded["adId"]).value)
        assertEquals(false, call("isNativeReady", "placement" to "feed").value)
    }

    @Test
    fun nativeAdViewShowsTheAdAndReportsClicks() {
        init()
        call("loadNativeAd", "placement" to "view", "slotId" to "v1")
        idle()
        val adId = events("onNativeAdLoaded").single()["adId"]
        val factory = registry.getFactory("bigo_bidding/native_ad_view")
        // The factory is given the adId and a type value; the native view it builds becomes the
        // container's first child.
        val container = factory.create(RuntimeEnvironment.getApplication(), 1, mapOf("adId" to adId, "type" to 4)).view as FrameLayout
        val adView = container.getChildAt(0)
        assertEquals("Ad v1", adView.findViewById<TextView>(com.briverio.bigo_bidding.R.id.ad_title).text)
        // Shown ads leave the ready list.
        assertEquals(false, call("isNativeReady", "placement" to "view").value)
        // A click on the call-to-action button sends onNativeAdClicked carrying the ad's id.
        adView.findViewById<Button>(com.briverio.bigo_bidding.R.id.cta_button).performClick()
        assertEquals(adId, events("onNativeAdClicked").single()["adId"])
    }

    @Test
    fun callsWithoutIdsFailOrAnswerSafely() {
        init()
        // With ids missing, the reward load fails through a callback and the interstitial show
        // still reports, with an empty slotId. The native load fails with errCode -1, and the
        // queries answer not ready, expired, and false for destroy.
        call("loadRewardAd")
        call("showInterstitialAd")
        call("loadNativeAd", "placement" to "p")
        assertEquals(listOf("adLoadFailCallback"), callbacks("RewardedVideoCall"))
        assertEquals("", events("InterstitialCall").single()["slotId"])
        assertEquals(-1, events("onNativeAdLoadFailed").single()["errCode"])
        assertEquals(false, call("isSplashAdReady").value)
        assertEquals(true, call("isSplashAdExpired").value)
        assertEquals(false, call("destroyNativeAd").value)
    }

    @Test
    fun failedLoadAndShowWithNothingLoaded() {
        init()
        // An empty slotId makes the load fail with 1001, which the splash reports as the string
        // "1001" and the native event as the number 1001.
        call("loadSplashAd", "slotId" to "")
        call("loadNativeAd", "placement" to "bad", "slotId" to "")
        idle()
        val failed = events("SplashCall").single()
        assertEquals("adLoadFailCallback", failed["callback"])
        assertEquals("1001", (failed["extraDic"] as Map<*, *>)["code"])
        assertEquals(1001, events("onNativeAdLoadFailed").single()["errCode"])
        // Showing a slot that never loaded fails at once with code "-1", without any idle.
        call("showRewardAd", "slotId" to "never")
        assertEquals("-1", (events("RewardedVideoCall").single()["extraDic"] as Map<*, *>)["code"])
    }

    @Test
    fun repeatLoadWhileInFlightGivesOneAnswerAndLoadedAdIsReportedAgain() {
        init()
        call("loadInterstitialAd", "slotId" to "i2")
        // A second load of the same slot while the first is in flight adds no second answer.
        call("loadInterstitialAd", "slotId" to "i2")
        idle()
        assertEquals(1, events("InterstitialCall").size)
        // Once the ad is loaded, a further load answers at once with another adLoadedCallback,
        // again without idling.
        call("loadInterstitialAd", "slotId" to "i2")
        assertEquals(listOf("adLoadedCallback", "adLoadedCallback"), callbacks("InterstitialCall"))
    }

    @Test
    fun expiredAdIsDroppedAndReloaded() {
        init()
        call("loadRewardAd", "slotId" to "r2")
        // After 3600 s the ad counts as expired; loading again drops it, so it is not ready until
        // the new load finishes.
        idle(3600)
        assertEquals(true, call("isRewardAdExpired", "slotId" to "r2").value)
        call("loadRewardAd", "slotId" to "r2")
        assertEquals(false, call("isRewardAdReady", "slotId" to "r2").value)
        idle()
        assertEquals(false, call("isRewardAdExpired", "slotId" to "r2").value)
        assertEquals(2, events("RewardedVideoCall").size)
    }

    @Test
    fun nativeCacheHoldsAtMostThreePerPlacementAndSlot() {
        init()
        repeat(4) { call("loadNativeAd", "placement" to "cap", "slotId" to "c1") }
        idle()
        // Four loads on c1 cache three, a fifth on c1 adds none and one on c2 adds one, so the
        // placement lists 3 + 1 = 4 ads.
        call("loadNativeAd", "placement" to "cap", "slotId" to "c1")
        call("loadNativeAd", "placement" to "cap", "slotId" to "c2")
        idle()
        assertEquals(4, (call("getNativeAdList", "placement" to "cap").value as List<*>).size)
    }
}
