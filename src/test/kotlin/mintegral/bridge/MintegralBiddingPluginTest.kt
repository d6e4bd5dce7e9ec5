/*
 * Drives MintegralBiddingPlugin over its channel through DartSide. Full-screen ads are bid for,
 * then loaded, then shown, each keyed by placementId and unitId. Native ads add a placement name
 * and load with the token from a successful bid. Each test initialises the SDK, advances the
 * looper so posted SDK answers reach Dart, and then checks callback sequences or the codes in
 * extraDic. Missing ids, failed bids and loads, a new bid voiding a loaded ad, splash shown
 * through SplashActivity and the native cap of three per ids are all covered.
 */
package mintegral.bridge

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.briverio.mintergral_bidding.R
import com.briverio.mintergral_bidding.splash.SplashActivity
import engine.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drives MintegralBiddingPlugin as the Flutter engine does; names sort so that the first test runs before the SDK is initialised. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MintegralBiddingPluginTest : DartSide(MintegralBiddingPlugin(), "mintergral_bidding") {

    /**
     * Init answers true at once; the idle releases any bids the SDK held back.
     */
    private fun init() {
        assertEquals(true, call("initMintegralSDK", "appId" to "a1", "appKey" to "k1").value)
        idle()
    }

    /**
     * Most events keep their details in an extraDic map.
     */
    private fun extra(event: Map<*, *>) = event["extraDic"] as Map<*, *>

    /** Bids, then loads with the token of the bid success; returns the loaded ad's event. */
    private fun bidAndLoadNative(placement: String, unitId: String): Map<*, *> {
        // The bid has to answer before the load, because the load needs its token; last() picks
        // this bid's answer even if the test made earlier bids.
        call("requestNativeBid", "placement" to placement, "placementId" to "p", "unitId" to unitId)
        idle()
        val token = events("onNativeBidSuccess").last()["token"]
        call("loadNativeAd", "placement" to placement, "placementId" to "p", "unitId" to unitId, "bidToken" to token)
        idle()
        return events("onNativeAdLoaded").last()
    }

    @Test
    fun a_bidTimeoutFreesTheSlotsOfBidsThatGotNoAnswer() {
        // Before init the SDK holds bids back, so none answers within the 30 s timeout.
        repeat(4) { call("requestNativeBid", "placement" to "timeout", "placementId" to "p", "unitId" to "t") }
        // 31 s is past the 30 s bid timeout, so the four bids time out before the fifth is sent.
        idle(31)
        call("requestNativeBid", "placement" to "timeout", "placementId" to "p", "unitId" to "t")
        init()
        // After init the held bids answer, giving four successes; the cap of three allows that
        // only if the timed-out bids freed their slots.
        assertEquals(4, events("onNativeBidSuccess").size)
    }

    @Test
    fun getPlatformVersion() {
        assertEquals("Android 15", call("getPlatformVersion").value)
    }

    @Test
    fun initNeedsAppIdAndKey() {
        // appId is checked apart from appKey: each missing value has its own error code.
        assertEquals("MISSING_APP_ID", call("initMintegralSDK", "appKey" to "k1").error)
        assertEquals("MISSING_APP_KEY", call("initMintegralSDK", "appId" to "a1").error)
        init()
    }

    @Test
    fun rewardedBidLoadShowAndClose() {
        init()
        call("requestRewardBid", "placementId" to "p", "unitId" to "r1")
        idle()
        // The bid success carries a bid string that starts with bid_, then the placementId and the
        // unitId.
        assertTrue((extra(events("RewardedVideoCall").single())["bid"] as String).startsWith("bid_p_r1_"))
        call("loadRewardAd", "placementId" to "p", "unitId" to "r1")
        idle()
        assertEquals(true, call("isRewardAdReady", "placementId" to "p", "unitId" to "r1").value)
        call("showRewardAd", "placementId" to "p", "unitId" to "r1")
        idle()
        assertEquals(listOf("adBidSuccessCallback", "adLoadedCallback", "adShowSuccessCallback", "adCloseCallback"),
            callbacks("RewardedVideoCall"))
        // Destroy still answers true after the ad has closed.
        assertEquals(true, call("destroyRewardAd", "placementId" to "p", "unitId" to "r1").value)
    }

    @Test
    fun interstitialBidLoadShowAndClose() {
        init()
        call("requestInterstitialBid", "placementId" to "p", "unitId" to "i1")
        idle()
        call("loadInterstitialAd", "placementId" to "p", "unitId" to "i1")
        idle()
        assertEquals(true, call("isInterstitialAdReady", "placementId" to "p", "unitId" to "i1").value)
        call("showInterstitialAd", "placementId" to "p", "unitId" to "i1")
        idle()
        assertEquals(listOf("adBidSuccessCallback", "adLoadedCallback", "adShowSuccessCallback", "adCloseCallback"),
            callbacks("InterstitialCall"))
        assertEquals(true, call("destroyInterstitialAd", "placementId" to "p", "unitId" to "i1").value)
    }

    @Test
    fun splashShowStartsSplashActivityWhichShowsTheAd() {
        init()
        call("requestSplashBid", "placementId" to "p", "unitId" to "s1")
        idle()
        call("loadSplashAd", "placementId" to "p", "unitId" to "s1")
        idle()
        assertEquals(true, call("isSplashAdReady", "placementId" to "p", "unitId" to "s1").value)
        call("showSplashAd", "placementId" to "p", "unitId" to "s1")
        // showSplashAd does not show the ad itself; it starts SplashActivity from the current
        // activity, which the test then builds from the intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        idle()
        val container = splash.findViewById<FrameLayout>(R.id.adContainer)
        assertEquals("Splash s1", (container.getChildAt(0) as TextView).text)
        // Five seconds let the splash end; its close reaches Dart as a SplashCall callback even
        // though it comes from SplashActivity.
        idle(5)
        assertEquals(listOf("adBidSuccessCallback", "adLoadedCallback", "adShowSuccessCallback", "adCloseCallback"),
            callbacks("SplashCall"))
        assertEquals(false, call("isSplashAdReady", "placementId" to "p", "unitId" to "s1").value)
        assertEquals(true, call("destroySplashAd", "placementId" to "p", "unitId" to "s1").value)
    }

    @Test
    fun nativeBidLoadListAndDestroy() {
        init()
        val loaded = bidAndLoadNative("feed", "n1")
        assertEquals("feed", loaded["placement"])
        // The loaded event's appName is App followed by the unitId.
        assertEquals("App n1", loaded["appName"])
        assertEquals(true, call("isNativeAdReady", "placement" to "feed").value)
        val list = call("getNativeAdList", "placement" to "feed").value as List<*>
        assertEquals(loaded["adId"], (list.single() as Map<*, *>)["adId"])
        assertEquals(true, call("destroyNativeAd", "adId" to loaded["adId"]).value)
        assertEquals(false, call("isNativeAdReady", "placement" to "feed").value)
    }

    @Test
    fun nativeAdViewShowsTheBidAdAndReportsClicks() {
        init()
        val adId = bidAndLoadNative("view", "v1")["adId"]
        val factory = registry.getFactory("mintergral_bidding/native_ad_view")
        // Only the adId is passed; the ad view is a LinearLayout whose first child shows the app
        // name, and a click on the whole layout is reported with the placement.
        val container = factory.create(RuntimeEnvironment.getApplication(), 1, mapOf("adId" to adId)).view as FrameLayout
        val adView = container.getChildAt(0) as LinearLayout
        assertEquals("App v1", (adView.getChildAt(0) as TextView).text)
        adView.performClick()
        assertEquals("view", events("onNativeAdClicked").single()["placement"])
    }

    @Test
    fun callsWithoutIdsFailOrAnswerFalse() {
        init()
        // With the unitId missing, the reward bid fails with code -1 and readiness answers false.
        // A native bid answers false at once, and a native load with no ids or token fails with
        // errCode -1.
        call("requestRewardBid", "placementId" to "p")
        assertEquals(-1, extra(events("RewardedVideoCall").single())["code"])
        assertEquals(false, call("isInterstitialAdReady", "unitId" to "u").value)
        assertEquals(false, call("requestNativeBid", "placement" to "x").value)
        call("loadNativeAd", "placement" to "x")
        assertEquals(-1, events("onNativeAdLoadFailed").single()["errCode"])
    }

    @Test
    fun loadBeforeBidFailedBidAndShowWithNothingLoadedOrNoActivity() {
        init()
        // A load with no bid before it fails with 102; an empty placementId makes a bid fail with
        // 103, and so does a show with nothing loaded.
        call("loadInterstitialAd", "placementId" to "p", "unitId" to "never")
        call("requestSplashBid", "placementId" to "", "unitId" to "s2")
        call("requestNativeBid", "placement" to "bad", "placementId" to "", "unitId" to "n2")
        call("showRewardAd", "placementId" to "p", "unitId" to "never")
        idle()
        assertEquals(102, extra(events("InterstitialCall").single())["code"])
        val failedBid = events("SplashCall").single()
        assertEquals("adBidFailCallback", failedBid["callback"])
        assertEquals(103, extra(failedBid)["code"])
        assertEquals("bad", events("onNativeBidFailed").single()["placement"])
        assertEquals(103, extra(events("RewardedVideoCall").single())["code"])
        // With no current activity, showSplashAd starts nothing.
        MintegralUtils.setCurrentActivity(null)
        call("showSplashAd", "placementId" to "p", "unitId" to "never")
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun newBidClearsTheLoadedAd() {
        init()
        call("requestRewardBid", "placementId" to "p", "unitId" to "r2")
        idle()
        call("loadRewardAd", "placementId" to "p", "unitId" to "r2")
        idle()
        // A fresh bid on the same ids drops the loaded ad, so the show straight after it fails
        // with 103 without any idle.
        call("requestRewardBid", "placementId" to "p", "unitId" to "r2")
        call("showRewardAd", "placementId" to "p", "unitId" to "r2")
        val failed = events("RewardedVideoCall").last()
        assertEquals("adShowFailCallback", failed["callback"])
        assertEquals(103, extra(failed)["code"])
    }

    @Test
    fun nativeCacheHoldsAtMostThreeAdsOrBidsPerIds() {
        init()
        // Four bids on the same ids give only three successes, which is the cap.
        repeat(4) { call("requestNativeBid", "placement" to "cap", "placementId" to "p", "unitId" to "c") }
        idle()
        assertEquals(3, events("onNativeBidSuccess").size)
        for (bid in events("onNativeBidSuccess")) {
            // Loading each token fills the cache with three ads; a further bid then gets no
            // success, so both the bid count and the listed ads stay at three.
            call("loadNativeAd", "placement" to "cap", "placementId" to "p", "unitId" to "c", "bidToken" to bid["token"])
        }
        idle()
        call("requestNativeBid", "placement" to "cap", "placementId" to "p", "unitId" to "c")
        idle()
        assertEquals(3, events("onNativeBidSuccess").size)
        assertEquals(3, (call("getNativeAdList", "placement" to "cap").value as List<*>).size)
    }
}
