package com.prilebex.skylex_app.features.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.prilebex.base.log.SkylexLog
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import org.koin.java.KoinJavaComponent

/**
 * Gets the broadcast built by getDeleteIntent and passes the notification id to the manager.
 */
internal class NotificationDeleteReceiver : BroadcastReceiver() {
  private val context: Context by KoinJavaComponent.inject(Context::class.java)
  private val manager: SkylexNotificationManager by KoinJavaComponent.inject(SkylexNotificationManager::class.java)

  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent == null || intent.action != NOTIFICATION_DELETED_ACTION) return
    // Without the id extra, nothing is reported or logged.
    val notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID) ?: return
    manager.onNotificationRemoved(notificationId)
    SkylexLog.log("Notification removed: $notificationId")
  }

  fun start() {
    try {
      // The not-exported flag on Android 13+ keeps outside apps from faking dismissals.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(this, IntentFilter(NOTIFICATION_DELETED_ACTION), Context.RECEIVER_NOT_EXPORTED)
      } else {
        context.registerReceiver(this, IntentFilter(NOTIFICATION_DELETED_ACTION))
      }
    } catch (e: Exception) {
      // Ignore
    }
  }

  fun stop() {
    try {
      // Swallowing the error lets stop() run even when start() never succeeded.
      context.unregisterReceiver(this)
    } catch (e: Exception) {
      // Ignore
    }
  }

  companion object {
    /**
     * The action and extra key are private, so getDeleteIntent is the only way to build a matching
     * intent.
     */
    private const val NOTIFICATION_DELETED_ACTION = "notification_deleted"
    private const val EXTRA_NOTIFICATION_ID = "notification_id"

    fun getDeleteIntent(notificationId: String) = Intent(NOTIFICATION_DELETED_ACTION).apply {
      putExtra(EXTRA_NOTIFICATION_ID, notificationId)
    }
  }
}
