/*
 * Handles inline replies typed into a notification. It reads the reply text from the RemoteInput
 * results and the room id from the intent, then sends the text to that room through
 * MessagesInteractor on a coroutine. After that it clears the app's notifications. Dependencies
 * come from Koin, and the work runs in the receiver's own scope on the default dispatcher under a
 * SupervisorJob.
 */
package com.prilebex.skylex_app.features.notifications.strategy

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.RemoteInput

import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.notification.NotificationType
import com.prilebex.i_messages.MessagesInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import org.koin.core.KoinComponent
import org.koin.core.inject

@Suppress("EXPERIMENTAL_API_USAGE")
class NotificationReceiver : BroadcastReceiver(), KoinComponent, CoroutineScope {
    private val messageInteractor: MessagesInteractor by inject()
    private val parentJob = SupervisorJob()
    private val dispatchers: DispatchersProvider by inject()

    // Lazy: a host may build manifest receivers before Application.onCreate starts Koin.
    override val coroutineContext: CoroutineContext by lazy { dispatchers.default() + parentJob }

    override fun onReceive(context: Context, intent: Intent) {
        // An intent with no RemoteInput results or no room id is dropped silently, and a null
        // reply text likewise sends nothing.
        val remoteInput: Bundle = RemoteInput.getResultsFromIntent(intent) ?: return

        val roomId = intent.getStringExtra("KEY_NOTIFICATION_ROOM_ID") ?: return

        val message = remoteInput.getCharSequence("key_text_reply")

        if (message != null) {
            // Keeps the broadcast, and so the process, alive until the reply is sent.
            val pendingResult = goAsync()
            launch {
                messageInteractor.sendMessageFromNotificationReply(
                    roomId = roomId,
                    message = message.toString(),
                    messageType = MessageType.Default,
                    notificationType = NotificationType.Default,
                    null
                )
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // cancelAll removes every notification posted by this app, not only the one
                // replied to. finish then releases the broadcast that goAsync held open.
                notificationManager.cancelAll()
                pendingResult.finish()
            }
        }
    }
}
