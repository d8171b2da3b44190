package com.prilebex.base.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

fun Context.startForegroundServiceSafe(service: Class<*>, builder: Intent.() -> Unit = {}) {
    val intent = Intent(this, service)
    intent.builder()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Schedules the service start through an exact alarm, falling back to startForegroundService on failure
            val alarmManager = getSystemService(AlarmManager::class.java)
            val pendingIntent = createPendingIntentForAlarm(context = this, intent)
            runCatching {
                // RTC_WAKEUP counts in wall-clock time and wakes the device. The trigger is one
                // second after the current time.
                alarmManager
                    .setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(1),
                        pendingIntent
                    )
            }.onFailure { startForegroundService(intent) }
        } else {
            startForegroundService(intent)
        }
    } else {
        startService(intent)
    }
}

private val alarmRequestCodes = AtomicInteger()

/**
 * Each call takes its own request code, so starts of matching intents keep their own PendingIntent,
 * extras and alarm.
 */
private fun createPendingIntentForAlarm(context: Context, intent: Intent): PendingIntent =
    PendingIntent.getService(
        context,
        alarmRequestCodes.incrementAndGet(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
