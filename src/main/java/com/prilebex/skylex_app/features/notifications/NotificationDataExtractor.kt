package com.prilebex.skylex_app.features.notifications

import android.content.Intent
import android.os.Bundle
import com.prilebex.skylex_app.features.notifications.data.NotificationData

internal object NotificationDataExtractor {

  /**
   * A parcelable NotificationData under "notification_data" wins. Otherwise the flat string extras
   * are parsed. A null intent or missing extras yields EmptyData.
   */
  fun extractData(intent: Intent?): NotificationData {
    val safeNotificationData = intent
      ?.getParcelableExtra("notification_data") as? NotificationData
    val bundle = intent?.extras
    return safeNotificationData ?: if (bundle != null) {
      parseNotificationIntent(bundle)
    } else {
      NotificationData.EmptyData
    }
  }

  private fun parseNotificationIntent(extras: Bundle): NotificationData {
    val notificationType = extras.getString("notification_type").orEmpty()
    val chatRoomUid = extras.getString("chat_room_uid").orEmpty()
    val senderUid = extras.getString("sender_uid").orEmpty()
    // A missing or unknown type yields EmptyData. Missing uids become empty strings, never null.
    return when (notificationType) {
      "0" -> NotificationData.ChatMessageData(chatRoomUid)
      "1" -> NotificationData.MissedCallData(chatRoomUid)
      "2" -> NotificationData.SupportMessageData
      "3" -> NotificationData.VideoCallData(senderUid, chatRoomUid, false, emptyMap())
      else -> NotificationData.EmptyData
    }
  }
}
