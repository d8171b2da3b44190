/*
 * Adapts the shared chat-message strategy to plain chat notifications. It attaches the room id as
 * extra data and supplies copyNotificationData, which returns a copy of the notification with only
 * title and body replaced; every other field of the data class keeps its value.
 */
package com.prilebex.skylex_app.features.notifications.strategy

import android.content.Context

import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

class ChatMessageStrategy(
    context: Context
) : BaseChatMessageStrategy<SkylexNotification.ChatNotification>(
    context = context
) {
    override fun createNotificationExtraData(
        notification: SkylexNotification.ChatNotification
    ): NotificationData = NotificationData.ChatMessageData(notification.roomId)

    override fun copyNotificationData(
        dataToCopy: SkylexNotification.ChatNotification,
        newTitle: String,
        newBody: String,
    ): SkylexNotification.ChatNotification {
        return dataToCopy.copy(
            title = newTitle,
            body = newBody
        )
    }
}
