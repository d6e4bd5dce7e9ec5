/*
 * Covers the manager's whole cycle through its events: load, render with revenue and click,
 * destroy, and load failures. It also covers the cache cap, the load timeout and ad expiry. Each
 * test uses its own placement name, so ads left in the singleton by another test do not match its
 * lookups.
 */
package ads.nativebidding

import android.os.Looper
import android.widget.FrameLayout
import bridge.BidEventCallback
import com.applovin.mediation.nativeAds.MaxNativeAdView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Uses NativeAdManager as its caller does: init, a listener, then the calls. */
@RunWith(RobolectricTestRunner::class)
class NativeAdManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = NativeAdManager.getInstance()
    private val events = mutableListOf<Pair<String, Map<String, Any>>>()

    /**
     * Advances the main looper's clock by whole seconds and runs the tasks due; the default 0 runs
     * only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun start(maxCacheCount: Int = 3, sdkKey: String = "key", waitForSdk: Boolean = true) {
        manager.init(context, sdkKey, maxCacheCount, true)
        manager.setListener(object : BidEventCallback {
            override fun onEvent(methodName: String, params: MutableMap<String, Any>) {
                events += methodName to params
            }
        })
        // Without this idle, the SDK is still initialising and loads fail with errCode -1.
        if (waitForSdk) idle()
    }

    /**
     * Returns the params of every event with that name, in the order they arrived.
     */
    private fun named(method: String) = events.filter { it.first == method }.map { it.second }

    private fun loadOne(placement: String, unitId: String): String {
        manager.loadAd(placement, unitId, context)
        idle()
        // Throws NoSuchElementException when no load has succeeded.
        return named("onNativeAdLoaded").last()["adId"] as String
    }

    @Test
    fun loadedAdIsReportedAndListed() {
        start()
        val adId = loadOne("feed", "u1")
        val loaded = named("onNativeAdLoaded").single()
        assertEquals("feed", loaded["placement"])
        assertEquals("u1", loaded["unitId"])
        // Expects the creative id to be "cr_" followed by the unit id.
        assertEquals("cr_u1", loaded["creativeId"])
        assertTrue(manager.hasAds("feed"))
        assertEquals(adId, manager.getAdsForPlacement("feed").single().adId)
    }

    @Test
    fun renderedAdFillsTheContainerAndPaysRevenue() {
        start()
        val adId = loadOne("render", "u2")
        val container = FrameLayout(context)
        // Rendering pays revenue at once and takes the ad out of the ready list.
        manager.renderAd(adId, context, 300, container)
        val adView = container.getChildAt(0) as MaxNativeAdView
        assertEquals("render", named("onAdRevenuePaid").single()["placement"])
        assertFalse(manager.hasAds("render"))
        adView.performClick()
        assertEquals("u2", named("onNativeAdClicked").single()["unitId"])
    }

    @Test
    fun destroyDropsReadyAndRenderedAds() {
        start()
        // Destroying a ready ad drops it from the ready list.
        manager.destroyAd(loadOne("destroy", "u3"))
        assertFalse(manager.hasAds("destroy"))
        val rendered = loadOne("destroy", "u3")
        val container = FrameLayout(context)
        manager.renderAd(rendered, context, 100, container)
        // After destroy, a click on the view left in the container reports nothing.
        manager.destroyAd(rendered)
        container.getChildAt(0).performClick()
        assertTrue(named("onNativeAdClicked").isEmpty())
    }

    @Test
    fun loadWhileSdkInitialisesFails() {
        start(sdkKey = "still-initialising", waitForSdk = false)
        // Fails synchronously, with no idle needed, because the SDK has not finished initialising.
        manager.loadAd("early", "u4", context)
        val failed = named("onNativeAdLoadFailed").single()
        assertEquals(-1, failed["errCode"])
        assertEquals("early", failed["placement"])
    }

    @Test
    fun failedLoadReportsCodeAndFailureInfo() {
        start()
        // An empty unit id fails with -5001, and errMsg joins the code and the message with a
        // comma.
        manager.loadAd("bad", "", context)
        idle()
        val failed = named("onNativeAdLoadFailed").single()
        assertEquals(-5001, failed["errCode"])
        assertEquals("-5001,ad unit id is empty", failed["errMsg"])
        assertEquals("bad", failed["placement"])
    }

    @Test
    fun loadsAreCappedByMaxCacheCount() {
        start(maxCacheCount = 2)
        // The three loads are issued before any of them answers, so loads in flight count toward
        // the cap of 2 and the third is refused. After idle there are 2 ready ads, so the fourth
        // load is refused as well.
        repeat(3) { manager.loadAd("cap", "u5", context) }
        idle()
        manager.loadAd("cap", "u5", context)
        idle()
        assertEquals(2, named("onNativeAdLoaded").size)
    }

    @Test
    fun timeoutFreesTheSlotOfALoadThatGotNoAnswer() {
        start(maxCacheCount = 1)
        // A load that has taken its slot and armed its timeout, and whose loader never answers.
        manager.incrementLoading("slow", "u6")
        manager.scheduleTimeout("slow", "u6", 9999)
        // Refused, because the held slot fills the cap of 1.
        manager.loadAd("slow", "u6", context)
        // After 29 seconds the slot is still held; one more second frees it, so the next load goes
        // through.
        idle(29)
        assertTrue(named("onNativeAdLoaded").isEmpty())
        idle(1)
        manager.loadAd("slow", "u6", context)
        idle()
        assertEquals(1, named("onNativeAdLoaded").size)
    }

    @Test
    fun adUsableUnlessItIsAnExpiredReadyAd() {
        start()
        val ready = loadOne("usable", "u7")
        val rendered = loadOne("usable", "u7")
        manager.renderAd(rendered, context, 100, FrameLayout(context))
        assertTrue(manager.isAdUsable(ready))
        // Four hours later the ready ad reports unusable, while the rendered one still counts as
        // usable.
        idle(4 * 60 * 60)
        assertFalse(manager.isAdUsable(ready))
        assertTrue(manager.isAdUsable(rendered))
    }
}
