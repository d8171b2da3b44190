/*
 * Receives push messages, converts them through NotificationFactory and hands each result to the
 * strategy registered for its class in NotificationStrategyStorage. Parsing runs on the caller's
 * context, and display switches to the main dispatcher. The cancel methods reach the same strategy
 * map by notification class. Chat room cleanup combines the group storage, the system notification
 * manager and the default FCM channel.
 */
package com.prilebex.skylex_app.features.notifications.manager

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.google.firebase.messaging.RemoteMessage
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification
import com.prilebex.skylex_app.features.notifications.storage.NotificationGroupsStorage
import com.prilebex.skylex_app.features.notifications.strategy.BaseNotificationStrategy
import com.prilebex.skylex_app.features.notifications.strategy.NotificationStrategyStorage
import kotlinx.coroutines.withContext

private const val DEFAULT_FCM_CHANNEL_NAME = "fcm_fallback_notification_channel"

class SkylexNotificationManager(
    private val storage: NotificationGroupsStorage,
    private val userInteractor: UserInteractor,
    private val context: Context,
    private val callsInteractor: CallsInteractor,
    private val dispatchersProvider: DispatchersProvider
) {

    suspend fun handleNotification(message: RemoteMessage) {
        val parsedMessage = NotificationFactory.parseMessage(message, context)
        // Strategies show notifications on the main dispatcher, while the parsing above stays on
        // the calling context.
        withContext(dispatchersProvider.main()) {
            if (parsedMessage is SkylexNotification.VideoCallDeclinedNotification) {
                return@withContext
            }
            // The lookup uses the runtime class, so each SkylexNotification subtype needs its own
            // entry in the map.
            val strategy = NotificationStrategyStorage.notificationMap[parsedMessage::class]
            // A message whose senderId equals the signed-in user's id is not shown, so the user is
            // not notified about their own messages.
            if (parsedMessage.senderId == userInteractor.userInfo.id) return@withContext
            (strategy as BaseNotificationStrategy<SkylexNotification>).showNotification(parsedMessage)
        }
    }

    /**
     * Removes the incoming audio call notification if a strategy is registered for
     * CallNotification; otherwise it does nothing.
     */
    fun onCallCanceled() {
        val strategy =
            NotificationStrategyStorage.notificationMap[SkylexNotification.CallNotification::class]
        strategy?.cancel()
    }

    fun onVideoCallCanceled() {
        val strategy =
            NotificationStrategyStorage.notificationMap[SkylexNotification.VideoCallNotification::class]
        strategy?.cancel()
    }

    fun onNotificationRemoved(id: String) {
        storage.remoteNotifications(id)
    }

    /**
     * The system notification is cancelled by roomId.hashCode(), so this only removes a
     * notification that was posted with that id.
     */
    fun deleteChatRoomNotifications(roomId: String) {
        onNotificationRemoved(roomId)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(roomId.hashCode())
        deleteDefaultFcmNotificationChannel()
    }

    private fun showNotification(
        roomId: String,
        parsedMessage: SkylexNotification,
        strategy: BaseNotificationStrategy<SkylexNotification>?
    ) {
        strategy?.showNotification(parsedMessage)
    }

    private fun deleteDefaultFcmNotificationChannel() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26 (O), so older devices skip the deletion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(DEFAULT_FCM_CHANNEL_NAME)
        }
    }
}
