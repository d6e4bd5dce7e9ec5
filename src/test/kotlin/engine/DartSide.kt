/*
 * Connects one plugin to a BinaryMessenger, a PlatformViewRegistry and a set-up activity when it
 * is constructed, so a subclass's tests only send calls on the plugin's channel. Each call gets
 * back an Answer that keeps the plugin's reply. events and callbacks filter the messenger's
 * received calls by method name, which lets a test check what reached Dart, in order.
 */
package engine

import android.app.Activity
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Base of the plugin tests; does the engine's part for one plugin: attaches it, sends Dart's calls and reads what reached Dart. */
open class DartSide(plugin: FlutterPlugin, private val channel: String) {
    val messenger = BinaryMessenger()
    val registry = PlatformViewRegistry()
    /**
     * The activity is set up before the plugin is attached, and tests read the activities it
     * starts.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Attaches to the engine first and to the activity second; the cast means any plugin passed in
     * must implement ActivityAware, or construction throws.
     */
    init {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger, registry))
        (plugin as ActivityAware).onAttachedToActivity { activity }
    }

    /**
     * success stores the value, while error and notImplemented store a code in error; a call the
     * plugin never answers leaves both null.
     */
    class Answer : MethodChannel.Result {
        var value: Any? = null
        var error: String? = null
        override fun success(result: Any?) { value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { error = errorCode }
        override fun notImplemented() { error = "notImplemented" }
    }

    fun call(method: String, vararg args: Pair<String, Any?>): Answer {
        val answer = Answer()
        // The pairs become the call's argument map, so an omitted key is simply absent, which is
        // how tests send calls with missing ids.
        messenger.sendFromDart(channel, MethodCall(method, mapOf(*args)), answer)
        return answer
    }

    /**
     * The default of 0 runs only tasks that are already due; larger values move the clock so that
     * timers fire.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The arguments of each call of this method that reached Dart. */
    fun events(method: String) = messenger.received.filter { it.method == method }.map { it.arguments as Map<*, *> }

    /**
     * Gives the callback entry of each event in the order the events arrived.
     */
    fun callbacks(method: String) = events(method).map { it["callback"] }
}
