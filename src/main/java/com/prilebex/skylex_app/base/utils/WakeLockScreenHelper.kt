/*
 * Turns the screen off while something is near the proximity sensor, and can briefly wake the
 * screen. Sensor events go to handleSensorChange. It takes the proximity screen-off lock only
 * after setCanAcquire(true), and releases the lock once the reading is nonzero. Calls to
 * registerListener must be paired with unregisterListener, which also releases a held lock.
 */
package com.prilebex.skylex_app.base.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager

class WakeLockScreenHelper(context: Context) {

    companion object {
        private const val TAG = "Skylex:WakeLockScreenHelper"
    }

    private val sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    /**
     * This is null on devices without a proximity sensor, and then registerListener does nothing.
     */
    private val proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    private val wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG)
    private
    val wakeLockWakeUp = powerManager.newWakeLock(
        PowerManager.FULL_WAKE_LOCK
                or PowerManager.ACQUIRE_CAUSES_WAKEUP,
        TAG
    )

    /**
     * Starts false, so the screen is never turned off until a caller allows it.
     */
    private var canAcquire: Boolean = false

    fun setCanAcquire(canAcquire: Boolean) {
        this.canAcquire = canAcquire
    }

    private val proximitySensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            handleSensorChange((event))
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    fun registerListener() {
        proximitySensor?.let {
            sensorManager.registerListener(
                proximitySensorEventListener,
                it,
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    fun unregisterListener() {
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
        sensorManager.unregisterListener(proximitySensorEventListener)
    }

    fun wakeUp() {
        // The five-second timeout makes the lock release itself, which is why nothing releases
        // this lock.
        wakeLockWakeUp.acquire(5000L)
    }

    // Releases the screen-off lock when the object moves away, otherwise acquires it if allowed
    private fun handleSensorChange(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
            if (wakeLock.isHeld && event.values[0] != 0f) {
                wakeLock.release()
            } else if (canAcquire && !wakeLock.isHeld) {
                wakeLock.acquire()
            }
        }
    }
}
