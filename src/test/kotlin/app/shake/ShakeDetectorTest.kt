/*
 * Feeds built accelerometer events directly into ShakeDetector.onSensorChanged and counts how
 * often its listener fires. JUnit makes a new test instance for each test method, so every test
 * gets a fresh detector and a shake count starting at zero.
 */
package app.shake

import android.hardware.Sensor
import crash.CrashGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class ShakeDetectorTest {
    private var shakes = 0
    private val detector = ShakeDetector().apply {
        setListener(object : ShakeDetector.OnShakeListener {
            override fun onShake() {
                shakes++
            }
        })
    }

    private fun sample(vararg values: Float) = detector.onSensorChanged(SensorEventBuilder.newBuilder()
        .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(values).build())

    @Test
    fun shakeAboveTwoPointThreeGCallsTheListenerAndRestDoesNot() {
        // A device at rest reads about 9.81 on one axis, which is 1 g and not a shake.
        sample(0f, 0f, 9.81f)
        assertEquals(0, shakes)
        // As a whole vector, sqrt(20² + 10² + 9.81²) ≈ 24.4, which is about 2.5 g.
        sample(20f, 10f, 9.81f)
        assertEquals(1, shakes)
    }

    @Test
    fun sampleWithFewerThanThreeValuesDisablesTheDetector() {
        // Only two values are given; the failure disables this detector, so afterwards even a full
        // three-value sample of 30 on x counts no shake.
        sample(30f, 0f)
        assertTrue(CrashGuard.isDisabled(detector))
        sample(30f, 0f, 0f)
        assertEquals(0, shakes)
    }
}
