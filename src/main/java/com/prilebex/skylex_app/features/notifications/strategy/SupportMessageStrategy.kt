/*
 * Supplies the support-chat specifics to the shared chat message strategy: the extra data is
 * always the single SupportMessageData object, and retitled notifications are copies of the
 * original.
 */
package com.prilebex.skylex_app.features.notifications.strategy

import android.content.Context

import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

class SupportMessageStrategy(context: Context) : BaseChatMessageStrategy<SkylexNotification.SupportMessageNotification>(context) {

    override fun createNotificationExtraData(notification: SkylexNotification.SupportMessageNotification): NotificationData {
        return NotificationData.SupportMessageData
    }

    /**
     * Only title and body change; copy carries every other field of the notification over
     * unchanged.
     */
    override fun copyNotificationData(dataToCopy: SkylexNotification.SupportMessageNotification, newTitle: String, newBody: String): SkylexNotification.SupportMessageNotification {
        return dataToCopy.copy(title = newTitle, body = newBody)
    }
}
