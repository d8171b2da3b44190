/*
 * Gives brief haptic feedback, using the amplitude-controlled API on Android 8.0 and later and the
 * older duration-only call below it.
 */
package com.prilebex.base.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibratorUtils {

    private const val WEAK_VIBRATION_MS = 30L
    /**
     * Amplitude on the 1 to 255 scale; devices without amplitude control ignore it.
     */
    private const val WEAK_AMPLITUDE = 60

    /**
     * One short, light vibration, as touch feedback. Does nothing without a context or a vibrator.
     */
    fun vibrateOnceWeak(context: Context?) {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(WEAK_VIBRATION_MS, WEAK_AMPLITUDE))
        } else {
            // Before Android 8.0, the device vibrates at its fixed strength for the same duration.
            @Suppress("DEPRECATION")
            vibrator.vibrate(WEAK_VIBRATION_MS)
        }
    }
}
