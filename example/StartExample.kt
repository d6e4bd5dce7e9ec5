/*
 * Runs the app's start under Robolectric, then drives each subsystem in turn and prints what it
 * sees. It builds MainActivity, lets the main looper run, and prints the Analytics log and the
 * splash container. It then plays the Flutter engine for the Bigo and Mintegral plugins through
 * engine(), loads and renders one MAX native ad, and feeds two accelerometer samples to the shake
 * detector. Every step that posts work is followed by idle, so that callbacks have printed before
 * the next step reads state.
 */
import ads.nativebidding.NativeAdManager
import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import app.shake.ShakeDetector
import bigo.bidding.BigoBiddingPlugin
import bridge.BidEventCallback
import com.dratato.ropureflix.MainActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import java.time.Duration
import mintegral.bridge.MintegralBiddingPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor

/**
 * The program's start under Robolectric, its host here; it prints what happens and asserts nothing.
 * Android starts the app, the example does the Flutter engine's part for the two plugins, and it
 * drives the MAX native-ad library and the shake detector.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    /**
     * Advances the paused main looper's clock by millis and runs every task due by then; idle(0)
     * runs only what is already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // setup() takes the activity through create, start and resume and makes it visible, so
        // MainActivity.onCreate's splash and pop-ad loads are issued here.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives the work that the activity's start posted one second of looper time to run before
        // the log is read.
        idle(1000)
        println("== app: ${app.javaClass.simpleName} and ${main.javaClass.simpleName} started")
        // MainActivity.logEvent writes under the tag "Analytics", so these are the events logged
        // so far.
        ShadowLog.getLogsForTag("Analytics").forEach { println("  event ${it.msg}") }
        // setContentView made the splash FrameLayout the first child of the content frame; the
        // safe cast prints null when its first child is not a TextView.
        val splash = main.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout
        println("  splash container shows: ${(splash.getChildAt(0) as? TextView)?.text}")

        // The calls run in order, so the ready check and the show come after the load.
        engine(app, main, BigoBiddingPlugin(), "bigo_bidding", listOf(
            "getPlatformVersion" to emptyMap(),
            "initBigoSDK" to mapOf("appId" to "demo-app"),
            "loadInterstitialAd" to mapOf("slotId" to "demo-slot"),
            "isInterstitialAdReady" to mapOf("slotId" to "demo-slot"),
            "showInterstitialAd" to mapOf("slotId" to "demo-slot"),
        ))
        // requestRewardBid comes before loadRewardAd, and each reward call carries the same
        // placementId and unitId.
        engine(app, main, MintegralBiddingPlugin(), "mintergral_bidding", listOf(
            "initMintegralSDK" to mapOf("appId" to "demo-app", "appKey" to "demo-key"),
            "requestRewardBid" to mapOf("placementId" to "demo-placement", "unitId" to "demo-unit"),
            "loadRewardAd" to mapOf("placementId" to "demo-placement", "unitId" to "demo-unit"),
            "isRewardAdReady" to mapOf("placementId" to "demo-placement", "unitId" to "demo-unit"),
            "showRewardAd" to mapOf("placementId" to "demo-placement", "unitId" to "demo-unit"),
        ))

        println("== AppLovin MAX native ads")
        val manager = NativeAdManager.getInstance()
        manager.init(app, "demo-sdk-key", 3, false)
        manager.setListener(object : BidEventCallback {
            override fun onEvent(methodName: String, params: MutableMap<String, Any>) {
                println("  event $methodName placement=${params["placement"]} adId=${params["adId"]} network=${params["networkName"]} revenue=${params["revenue"]}")
            }
        })
        // Lets the SDK init finish first; a load issued while it is still initialising fails with
        // errCode -1, as NativeAdManagerTest shows.
        idle(0)
        manager.loadAd("feed", "demo-max-unit", app)
        idle(0)
        // first() throws NoSuchElementException when no ad loaded for "feed".
        val ad = manager.getAdsForPlacement("feed").first()
        val container = FrameLayout(app)
        // Rendering takes the ad out of the ready list, so hasAds(feed) prints false for the
        // single ad loaded here.
        manager.renderAd(ad.adId, app, 300, container)
        println("  rendered into the container: ${container.getChildAt(0).javaClass.simpleName}, hasAds(feed)=${manager.hasAds("feed")}")

        println("== shake detector")
        val sensors = app.getSystemService(SensorManager::class.java)
        // Robolectric's SensorManager has no accelerometer unless one is added; without this,
        // getDefaultSensor would return null.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val detector = ShakeDetector()
        detector.setListener(object : ShakeDetector.OnShakeListener {
            override fun onShake() = println("  shake detected")
        })
        sensors.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_UI)
        // The first sample is at rest (about 9.81 m/s², gravity alone); the second has a magnitude
        // of sqrt(400 + 100 + 96.2), about 24.4 m/s², or about 2.5 g.
        for (values in listOf(floatArrayOf(0f, 0f, 9.81f), floatArrayOf(20f, 10f, 9.81f))) {
            println("  sample ${values.joinToString()} m/s²")
            // Delivers the event to every listener registered on the shadow manager, the detector
            // among them.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build())
        }
    }

    /** The engine's part: attach the plugin, send Dart's calls on its channel, print results and what reached Dart. */
    private fun engine(app: Context, activity: Activity, plugin: FlutterPlugin, channel: String, calls: List<Pair<String, Map<String, Any>>>) {
        println("== ${plugin.javaClass.simpleName} on channel $channel")
        // Each plugin gets its own messenger, so received holds only what that plugin sent toward
        // Dart.
        val messenger = BinaryMessenger()
        // Attaching to the engine comes first so that the plugin has registered its channel
        // handler before any call is sent; the cast on the next line throws when the plugin is not
        // ActivityAware.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger, PlatformViewRegistry()))
        (plugin as ActivityAware).onAttachedToActivity { activity }
        for ((method, args) in calls) {
            // Hands the call to the handler registered for channel; the Result prints whichever
            // outcome the plugin reports.
            messenger.sendFromDart(channel, MethodCall(method, args), object : MethodChannel.Result {
                override fun success(result: Any?) = println("  $method -> $result")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("  $method -> error $errorCode")
                override fun notImplemented() = println("  $method -> not implemented")
            })
            // Runs the replies the call posted to the main looper before the next call is sent.
            idle(0)
        }
        messenger.received.forEach { println("  to Dart: ${it.method} ${it.arguments}") }
    }
}
