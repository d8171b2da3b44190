package com.prilebex.skylex_app.features.notifications.strategy

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.substringSafe
import com.prilebex.skylex_app.features.chat.data.CurrentChatRoomHolder
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

import org.koin.java.KoinJavaComponent

private const val NOTIFICATION_ID = 11
private const val NOTIFICATION_CHANNEL_ID = "channel_11"
private const val NOTIFICATION_CHANNEL_NAME = "Chat Channel"
private const val KEY_TEXT_REPLY = "key_text_reply"
private const val REPLY_BUTTON_TEXT = "Reply"
private const val KEY_NOTIFICATION_ROOM_ID = "KEY_NOTIFICATION_ROOM_ID"

abstract class BaseChatMessageStrategy<T : SkylexNotification>(context: Context) : BaseNotificationStrategy<T>(context) {
    private val currentChatRoomHolder by KoinJavaComponent.inject(CurrentChatRoomHolder::class.java)

    override val notificationId: Int
        get() = NOTIFICATION_ID
    override val channelId: String
        get() = NOTIFICATION_CHANNEL_ID
    override val channelName: String
        get() = NOTIFICATION_CHANNEL_NAME

    /**
     * Nothing is posted while this room is open. Otherwise the room id hash is the notification
     * id, so each room has its own notification.
     */
    override fun showNotification(notification: T, id: Int) {
        val currentRoomId = currentChatRoomHolder.chatRoom?.roomId.orEmpty()
        if (currentRoomId.isEmpty() || currentRoomId != notification.roomId) {
            super.showNotification(notification, notification.roomId.hashCode())
        }
    }

    override fun createNotificationBuilder(notification: T): NotificationCompat.Builder {
        val extras = Bundle().apply {
            putString(KEY_NOTIFICATION_ROOM_ID, notification.roomId)
        }
        val intent = Intent(
            context,
            NotificationReceiver::class.java
        )
        // Carries the room id. The PendingIntent below is mutable because the system must add the
        // typed reply to this intent.
        intent.putExtras(extras)
        // Request code per room, so each room keeps its own reply extras
        val replyPendingIntent = PendingIntent.getBroadcast(
            context,
            notification.roomId.hashCode(),
            intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The typed reply comes back in the broadcast's remote input results under KEY_TEXT_REPLY.
        val remoteInput = RemoteInput.Builder(KEY_TEXT_REPLY).build()

        val action = NotificationCompat.Action.Builder(
            null,
            REPLY_BUTTON_TEXT,
            replyPendingIntent
        )
            .addRemoteInput(remoteInput)
            .build()

        return super.createNotificationBuilder(notification)
            .setStyle(NotificationCompat.BigTextStyle().bigText(removeSenderName(notification.body)))
            .setAutoCancel(true)
            .addAction(action)
    }

    override fun groupNotifications(notifications: List<T>) {
        val notification = notifications.firstOrNull() ?: return
        val currentRoomId = currentChatRoomHolder.chatRoom?.roomId.orEmpty()
        // A room that is on screen gets no grouped notification either.
        if (currentRoomId == notification.roomId) return
        val title = notification.title
        // Up to three messages are listed line by line. Four or more collapse into an unread
        // count, e.g. 5 gives the string built with 5.
        val newNotification: T = if (notifications.size <= 3) {
            val newBody = buildComplexNotificationBody(notification, notifications)
            copyNotificationData(notification, title, newBody)
        } else {
            val newBody = context.getString(R.string.notification_unread_count, notifications.size)
            copyNotificationData(notification, title, newBody)
        }
        // This posts under the same room id hash as showNotification, so it replaces the room's
        // existing notification.
        updateNotification(newNotification)
    }

    private fun buildComplexNotificationBody(
        first: T,
        notifications: List<T>
    ): String {
        val newBody = StringBuilder()
        newBody.append(first.body.substringSafe(0, 20))
        // The loop starts at 1 because first is expected to be notifications[0]. Three messages
        // give three lines, each cut to characters 0 to 20.
        for (i in 1 until notifications.size) {
            newBody.append("\n")
            newBody.append(notifications[i].body.substringSafe(0, 20))
        }
        return newBody.toString()
    }

    /**
     * Returns a copy of dataToCopy that carries the grouped title and body.
     */
    abstract fun copyNotificationData(dataToCopy: T, newTitle: String, newBody: String): T
}
