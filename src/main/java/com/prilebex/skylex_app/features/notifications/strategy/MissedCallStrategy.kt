/*
 * Uses the base strategy's notification flow unchanged for missed calls and overrides only the
 * extra data, which carries just the room id of the missed call.
 */
package com.prilebex.skylex_app.features.notifications.strategy

import android.content.Context

import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

class MissedCallStrategy(
    context: Context
) : BaseNotificationStrategy<SkylexNotification.MissedCallNotification>(context) {

    override fun createNotificationExtraData(
        notification: SkylexNotification.MissedCallNotification
    ): NotificationData = NotificationData.MissedCallData(notification.roomId)
}
