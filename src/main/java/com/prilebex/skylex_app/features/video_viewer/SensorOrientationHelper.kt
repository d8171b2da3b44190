/*
 * Turns accelerometer and magnetometer readings into portrait and landscape events for a fragment.
 * bind stores the display rotation and the callback, then attaches an observer to the fragment's
 * view lifecycle, so it needs a fragment whose view exists. Each start registers a fresh listener
 * for both sensors, and each stop or destroy removes it. Every reading updates the stored sensor
 * arrays and becomes a rotation matrix remapped for the display rotation, then pitch and roll. The
 * callback fires only when those angles cross into the orientation other than the last one
 * reported.
 */
package com.prilebex.skylex_app.features.video_viewer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.math.sign

/**
 * Half-widths in radians of the bands for pitch and roll from SensorManager.getOrientation; this
 * pair is tested together with the wider pair below.
 */
private const val DEFAULT_PITCH_FACTOR = 0.5f
private const val DEFAULT_ROLL_FACTOR = 1.0f

/**
 * Wider bands: landscape needs roll outside ±1.2 and portrait needs pitch outside ±0.6, so angles
 * that fall between the two bands change nothing.
 */
private const val DEFAULT_PITCH_CHANGE_FACTOR = 0.6f
private const val DEFAULT_ROLL_CHANGE_FACTOR = 1.2f

class SensorOrientationHelper(context: Context) {
    /**
     * Captured once in bind and never refreshed; null before bind and then treated as
     * Surface.ROTATION_0.
     */
    private var displayRotation: Int? = null
    private var sensorEventListener: SensorEventListener? = null
    /**
     * Latest reading of each sensor; both start as zeros, and each event replaces one of them.
     */
    private var accelerometerData: FloatArray = FloatArray(3)
    private var magnetometerData: FloatArray = FloatArray(3)
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * No-op until bind supplies the callback.
     */
    private var orientationChangeAction: ((VideoOrientation) -> Unit) = {}

    // 1 = portrait, 0 = landscape.
    private var lastOrientation = 1

    fun bind(fragment: Fragment, orientationChangeListener: (VideoOrientation) -> Unit) {
        displayRotation = fragment.requireActivity().windowManager.defaultDisplay.rotation
        orientationChangeAction = orientationChangeListener
        fragment.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    private val lifecycleObserver: LifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            registerListener()
        }

        override fun onStop(owner: LifecycleOwner) {
            unregisterListener()
        }

        // Also removes the observer, so the ended view lifecycle no longer holds this helper.
        override fun onDestroy(owner: LifecycleOwner) {
            unregisterListener()
            owner.lifecycle.removeObserver(this)
        }
    }

    private fun unregisterListener() {
        // Null when nothing is registered, so when stop is followed by destroy the listener is
        // unregistered only once.
        val sensorListener = sensorEventListener ?: return
        sensorManager.unregisterListener(sensorListener)
        sensorEventListener = null
    }

    private fun registerListener() {
        // A new listener on every start; the previous one was released and cleared in
        // unregisterListener.
        sensorEventListener = createSensorEventListener()
        // Set sensor instances.
        sensorManager.registerListener(
            sensorEventListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
        // The same listener gets both sensors and tells them apart by sensor type.
        sensorManager.registerListener(
            sensorEventListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    private fun createSensorEventListener(): SensorEventListener {
        return object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                when (event.sensor.type) {
                    Sensor.TYPE_ACCELEROMETER -> {
                        // Copies the values so the stored reading does not share the event's
                        // array.
                        accelerometerData = event.values.clone()
                    }
                    Sensor.TYPE_MAGNETIC_FIELD -> {
                        magnetometerData = event.values.clone()
                    }
                    else -> return
                }
                val rotationMatrix = FloatArray(9)
                // Uses the latest of both readings; false when no matrix can be computed, and the
                // angles below then stay 0.
                val isRotationAvailable: Boolean = SensorManager.getRotationMatrix(
                    rotationMatrix, null,
                    accelerometerData, magnetometerData
                )

                // Remap the matrix based on current device/activity rotation.
                val rotatedRotationMatrix = FloatArray(9)
                // For ROTATION_0 the result is a copy of rotationMatrix; for the other rotations
                // it is rotatedRotationMatrix filled in place.
                val rotatedRotationMatrix2 =
                    remapCoordinateSystem(rotatedRotationMatrix, displayRotation ?: 0, rotationMatrix)

                val orientationAngles = FloatArray(3)
                if (isRotationAvailable) {
                    SensorManager.getOrientation(rotatedRotationMatrix2, orientationAngles)
                }

                // Runs even when no matrix was available; pitch and roll of 0 fall into the else
                // branch but fail its !landscapePitch test, so they never change the orientation.
                processOrientationChangeByType(orientationAngles)
            }

            private fun processOrientationChangeByType(orientationAngles: FloatArray) {
                val orientegnAngles = orientationAngles
                // getOrientation fills azimuth, pitch and roll in radians at indexes 0, 1 and 2.
                val pitch = orientegnAngles[1]
                val roll = orientegnAngles[2]

                val portraitPitch: Boolean = pitch > -DEFAULT_PITCH_FACTOR && pitch < DEFAULT_PITCH_FACTOR
                val portraitRoll: Boolean = roll < DEFAULT_ROLL_FACTOR && roll > -DEFAULT_ROLL_FACTOR
                val landscapePitch: Boolean = pitch > -DEFAULT_PITCH_CHANGE_FACTOR && pitch < DEFAULT_PITCH_CHANGE_FACTOR
                val landscapeRoll = roll < DEFAULT_ROLL_CHANGE_FACTOR && roll > -DEFAULT_ROLL_CHANGE_FACTOR

                // Landscape needs |pitch| < 0.5 and |roll| >= 1.2. For example, pitch 0.1 with
                // roll 1.5 reports landscape, while roll 1.1 passes the outer test but not the
                // inner one and changes nothing.
                if (portraitPitch && !portraitRoll) {
                    if (lastOrientation != 0
                        && landscapePitch && !landscapeRoll
                    ) {
                        lastOrientation = 0
                        // The unary minus applies after sign: roll 1.5 gives toInt 1, sign 1, then
                        // -1, so LandscapeRight; roll -1.5 gives LandscapeLeft. Roll is at least
                        // 1.2 in size here, so toInt is never 0.
                        orientationChangeAction(
                            if (-roll.toInt().sign >= 0) VideoOrientation.LandscapeLeft()
                            else VideoOrientation.LandscapeRight()
                        )
                    }
                } else {
                    // Portrait needs |pitch| >= 0.6 and |roll| < 1.2, e.g. pitch 0.8 with roll
                    // 0.3. lastOrientation starts at 1 and is never reset, so the first change
                    // reported is always a landscape one.
                    if (lastOrientation != 1
                        && !landscapePitch && landscapeRoll
                    ) {
                        lastOrientation = 1
                        orientationChangeAction(VideoOrientation.Portrait())
                    }
                }

            }

            /**
             * Accuracy changes are ignored.
             */
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            }

            /**
             * Swaps axes to match the screen rotation; the result is the passed buffer itself for
             * 90, 180 and 270, and a fresh copy for 0.
             */
            private fun remapCoordinateSystem(
                rotatedRotationMatrix: FloatArray,
                displayRotation: Int,
                rotationMatrix: FloatArray
            ): FloatArray {
                var remappedMatrix = rotatedRotationMatrix
                when (displayRotation) {
                    Surface.ROTATION_0 -> remappedMatrix = rotationMatrix.clone()
                    Surface.ROTATION_90 -> {
                        SensorManager.remapCoordinateSystem(
                            rotationMatrix,
                            SensorManager.AXIS_Y,
                            SensorManager.AXIS_MINUS_X,
                            rotatedRotationMatrix
                        )
                    }
                    Surface.ROTATION_180 -> {
                        SensorManager.remapCoordinateSystem(
                            rotationMatrix,
                            SensorManager.AXIS_MINUS_X,
                            SensorManager.AXIS_MINUS_Y,
                            rotatedRotationMatrix
                        )
                    }

                    Surface.ROTATION_270 -> {
                        SensorManager.remapCoordinateSystem(
                            rotationMatrix,
                            SensorManager.AXIS_MINUS_Y,
                            SensorManager.AXIS_X,
                            rotatedRotationMatrix
                        )
                    }
                }
                return remappedMatrix
            }
        }
    }
}
