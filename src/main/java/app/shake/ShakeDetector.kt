/*
 * Turns three-axis sensor readings into shake notifications. Each event's values are divided by
 * standard gravity and combined into a magnitude in g, and the listener's onShake fires when that
 * magnitude exceeds 2.3. Every entry point first asks CrashGuard whether this object is disabled,
 * and any Throwable is passed to CrashGuard instead of propagating.
 */
package app.shake

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import crash.CrashGuard
import kotlin.math.pow
import kotlin.math.sqrt

class ShakeDetector : SensorEventListener {

    private var listener: OnShakeListener? = null

    interface OnShakeListener {
        fun onShake()
    }

    fun setListener(listener: OnShakeListener?) {
        // skip all work once this object has been disabled after a crash
        if (CrashGuard.isDisabled(this)) {
            return
        }
        try {
            this.listener = listener
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (CrashGuard.isDisabled(this)) {
            return
        }
        try {
            // With no listener set, events are ignored. The local copy keeps the same listener for
            // the whole event.
            val listener = this.listener ?: return
            // At least three values are needed; fewer throws, and the catch below hands the error
            // to CrashGuard.
            var x = event.values[0]
            var y = event.values[1]
            var z = event.values[2]

            //normaliser les valeurs
            x /= SensorManager.GRAVITY_EARTH
            y /= SensorManager.GRAVITY_EARTH
            z /= SensorManager.GRAVITY_EARTH

            // At rest the values are about (0, 0, 1) in g, giving 1, which stays below the
            // threshold. For (2, 2, 1), sqrt(4+4+1) is 3, which is above 2.3 and fires onShake.
            // There is no debounce, so one shake can fire onShake on several consecutive events.
            val acc = sqrt(x.toDouble().pow(2.0) + y.toDouble().pow(2.0) + z.toDouble().pow(2.0))
            if(acc > 2.3){//accéleration exercée supérieure à 2.3g
                listener.onShake()
            }
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
        }
    }
}
