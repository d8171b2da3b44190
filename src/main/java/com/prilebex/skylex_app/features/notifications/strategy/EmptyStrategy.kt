/*
 * A strategy for EmptyNotification that does nothing: showNotification returns without posting,
 * there is no large icon, channel creation is skipped and the extra data is the EmptyData object.
 */
package com.prilebex.skylex_app.features.notifications.strategy

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

class EmptyStrategy(
    context: Context
) : BaseNotificationStrategy<SkylexNotification.EmptyNotification>(
    context
) {
    override fun largeIconBitmap(): Bitmap? = null
    override fun showNotification(notification: SkylexNotification.EmptyNotification, id: Int) = Unit
    /**
     * The wrapped Intent has no component or action, so it targets no activity and only fills the
     * non-null return type.
     */
    override fun buildPendingIntent(notification: SkylexNotification.EmptyNotification): PendingIntent {
        return PendingIntent.getActivity(
            context,
            0,
            Intent(),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
    override fun createNotificationExtraData(
        notification: SkylexNotification.EmptyNotification
    ): NotificationData = NotificationData.EmptyData
    /**
     * Because this override does nothing, no channel is ever registered for this strategy's
     * channelId.
     */
    override fun createChannelIfNeeded(
        nm: NotificationManager,
        channelId: String,
        channelName: String,
        importance: Int
    ) = Unit
}
