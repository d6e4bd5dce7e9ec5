/*
 * Starts MainActivity with Robolectric and checks the splash ad and pop ad flows. It moves the
 * main looper's clock forward and counts Analytics lines that begin with an event name. The
 * bandwidth set on the shadow ConnectivityManager sets how long an ad fetch takes, which is how
 * the tests force fetch timeouts and late loads. SplashAdManager, PopAdManager and
 * MainActivity.firebaseConfig live for the whole process, so each count is compared with a value
 * read before the action.
 */
package com.dratato.ropureflix

import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dratato.ropureflix.pop.PopAdActivity
import com.dratato.ropureflix.pop.PopAdManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app from its launcher activity; the ad managers are process-wide, so each test idles until their work is done. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.dratato.ropureflix.pop"]) // so that PopAdManager reads the looper's clock
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)

    /**
     * Moves the looper clock forward by millis and runs every task that is due by then, timers
     * included.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The splash is the first child of the content view, and its own first child is the ad's view.
     */
    private fun splashContainer(activity: MainActivity) = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout

    /**
     * The match is on the event name plus a space, so an event whose name only starts with this
     * one is not counted.
     */
    private fun logged(event: String) = ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("$event ") }

    /** The ad takes a minute to fetch at this bandwidth, far past the 8 s fetch timeout. */
    private fun slowNetwork(kbps: Int) = shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).setLinkDownstreamBandwidthKbps(kbps) })

    @After
    fun finishAdWork() {
        // Resets the bandwidth, then lets two minutes of looper time pass so that pending loads
        // and timeouts finish here and not inside the next test.
        slowNetwork(0)
        idle(120_000)
    }

    @Test
    fun startShowsTheSplashAdAndPreloadsThePopAd() {
        val popLoadsBefore = logged("Pop_Ad_Load_Start")
        val container = splashContainer(start())
        idle(1000)
        // One second after start, the splash shows the ad for b_splash_cold_open and exactly one
        // pop ad load has started.
        assertEquals("Ad b_splash_cold_open", (container.getChildAt(0) as TextView).text)
        assertEquals(popLoadsBefore + 1, logged("Pop_Ad_Load_Start"))
    }

    @Test
    fun splashDismissalReloadsAndLeavesTheSplash() {
        val container = splashContainer(start())
        idle(1000)
        val loadsBefore = logged("Open_Ad_Load_Start")
        // Five more seconds dismiss the splash ad: its container is gone and one new open-ad load
        // has begun.
        idle(5000)
        assertEquals(View.GONE, container.visibility)
        assertEquals(loadsBefore + 1, logged("Open_Ad_Load_Start"))
    }

    @Test
    fun splashRetriesTimeoutsAtMostThreeTimesAndALateLoadIsNotTold() {
        start()
        idle(1000)
        val told = mutableListOf<String>()
        SplashAdManager.callback = object : SplashAdManager.SplashAdCallback {
            override fun onAdLoadTimeout() { told += "timeout" }
            override fun onNoAdError() { told += "noAd" }
            override fun onAdDismiss() { told += "dismiss" }
            override fun onAdLoaded() { told += "loaded" }
        }
        // From here on, every open-ad fetch runs past the 8 s timeout.
        slowNetwork(8)
        val loadsBefore = logged("Open_Ad_Load_Start")
        // Dismissal at 5 s starts a reload; it times out at 8 s intervals: three retries, then a fourth timeout.
        idle(5000 + 4 * 8000)
        // The callback hears the dismissal, then four timeouts, one for the first load and one for
        // each of its three retries, which makes four load starts.
        assertEquals(listOf("dismiss", "timeout", "timeout", "timeout", "timeout"), told)
        assertEquals(loadsBefore + 4, logged("Open_Ad_Load_Start"))
        // Thirty more seconds let the slow fetch finish and the ad becomes ready, yet no loaded
        // callback follows and told stays at five entries.
        idle(30_000)
        assertTrue(SplashAdManager.splashAd!!.isAdReady)
        assertEquals(5, told.size)
    }

    @Test
    fun popAdRunsItsCountdownThenCloses() {
        val main = start()
        idle(1000)
        // Gives the pop ad a 4 s skip time, which drives the countdown checked below.
        MainActivity.firebaseConfig = mapOf("Pop_ADS_Skip_Time" to 4)
        assertTrue(PopAdManager.showPopAd(main, "home"))
        // showPopAd only starts PopAdActivity; the test builds that activity from the recorded
        // intent.
        val intent = shadowOf(main).nextStartedActivity
        val pop = Robolectric.buildActivity(PopAdActivity::class.java, intent).setup().get()
        assertEquals("Ad b_pop", (pop.adContainer!!.getChildAt(0) as TextView).text)
        val countdown = pop.findViewById<TextView>(R.id.tv_countdown)
        val close = pop.findViewById<LinearLayout>(R.id.layout_close)
        idle(1000)
        // After one second, 3 of the 4 seconds remain, shown together with Loading....
        assertEquals("3s  Loading...", countdown.text)
        idle(2000)
        // Close is still disabled at three seconds; at four it is enabled and the text reads
        // Close.
        assertFalse(close.isEnabled)
        idle(1000)
        assertEquals("Close", countdown.text)
        assertTrue(close.isEnabled)
        // onKeyDown consumes Back and onBackPressed does not finish the activity; only the close
        // button does.
        assertTrue(pop.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        pop.onBackPressed()
        assertFalse(pop.isFinishing)
        close.performClick()
        assertTrue(pop.isFinishing)
    }

    @Test
    fun noPopActivityWhileTheAppHasNoStartedActivity() {
        // With no started activity, showPopAd answers false and logs a failure event whose name
        // ends with the scene.
        assertFalse(PopAdManager.showPopAd(app, "background"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, logged("Pop_Start_Ac_Fail_On_Back_background"))
    }

    @Test
    fun loadNextIsHeldBackForThirtySecondsAfterANoAd() {
        // With no active network, the load ends in Pop_Ad_Load_No_Ad within 100 ms.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        PopAdManager.loadPopAd(app)
        idle(100)
        assertEquals(1, logged("Pop_Ad_Load_No_Ad"))
        val loadsBefore = logged("Pop_Ad_Load_Start")
        // Straight after a No_Ad, loadNext starts nothing; 30_001 ms later it starts exactly one
        // load.
        PopAdManager.loadNext(app)
        assertEquals(loadsBefore, logged("Pop_Ad_Load_Start"))
        idle(30_001)
        PopAdManager.loadNext(app)
        assertEquals(loadsBefore + 1, logged("Pop_Ad_Load_Start"))
    }

    @Test
    fun adLoggerLogsOnlyWhenIsDebuggerIsTrue() {
        MainActivity.firebaseConfig = mapOf("is_debugger" to false)
        // Nothing is logged while is_debugger is false; the line that is logged starts with
        // [AppTest.kt, and the message follows "] ".
        AdLogger.log("hidden")
        MainActivity.firebaseConfig = mapOf("is_debugger" to true)
        AdLogger.log("shown")
        assertEquals(listOf("shown"), ShadowLog.getLogsForTag("TLog").map { it.msg.substringAfter("] ") })
        assertTrue(ShadowLog.getLogsForTag("TLog").single().msg.startsWith("[AppTest.kt,"))
    }
}
