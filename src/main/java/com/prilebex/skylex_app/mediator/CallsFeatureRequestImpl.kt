/*
 * Connects the calls feature to chat rooms, chat messages, push notifications and the foreground
 * call service. The room-id entry points look the room up first and do nothing when the lookup
 * fails or finds no room; otherwise they post a silent call message, send a push notification to
 * the room's recipient, or both. The non-suspending room-id entry points, and
 * sendVideoCallDeclinedNotification, launch on GlobalScope and return before the lookup finishes,
 * so callers get no result. Voice and video call starts build a notification through
 * NotificationFactory and hand it to ActiveCallService. Other suspending helpers return recipient
 * info and the Firebase messaging token as RequestResult values.
 */
package com.prilebex.skylex_app.mediator

import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.base.utils.mapResult
import com.prilebex.base.utils.startForegroundServiceSafe
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageType
import com.prilebex.i_calls.CallsFeatureRequest
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_messages.MessagesInteractor
import com.prilebex.i_notification.repository.NotificationsRepository
import com.prilebex.i_notification.request.NotificationRecipient
import com.prilebex.i_notification.request.NotificationRequest
import com.prilebex.i_support.SupportInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.call.service.ActiveCallService
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification
import com.prilebex.skylex_app.features.notifications.manager.NotificationFactory

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

/**
 * Implements CallsFeatureRequest; context supplies both string resources and the service start.
 */
class CallsFeatureRequestImpl(
    private val messagesInteractor: MessagesInteractor,
    private val chatRoomsInteractor: ChatRoomsInteractor,
    val notificationsRepository: NotificationsRepository,
    val context: Context,
    private val supportInteractor: SupportInteractor,
) : CallsFeatureRequest {

    /**
     * The ChatRoom overload does the work: it posts the missed-call message, then notifies.
     */
    override fun sendMissedCallMessage(roomId: String) {
        GlobalScope.launch {
            chatRoomsInteractor.getRoomInfo(roomId).doOnSuccess { room ->
                if (room != null) sendMissedCallMessage(room)
            }
        }
    }

    /**
     * Sends only a push notification and posts no chat message; the caller supplies the sender's
     * id and name.
     */
    override fun sendVideoCallMessage(roomId: String, senderId: String, senderName: String) {
        GlobalScope.launch {
            chatRoomsInteractor.getRoomInfo(roomId).doOnSuccess { room ->
                if (room != null) sendVideoCallNotification(room, senderId, senderName)
            }
        }
    }

    override fun sendDoneCallMessage(roomId: String, duration: Long) {
        GlobalScope.launch {
            chatRoomsInteractor.getRoomInfo(roomId).doOnSuccess { room ->
                if (room != null) {
                    sendDoneCallMessage(room, duration)
                }
            }
        }
    }

    /**
     * Both call starts put their notification subtype under the same "arg_notification_data"
     * extra, so ActiveCallService receives either kind under one key.
     */
    override fun startCallService(callerId: String, headers: Map<String, String>) {
        val notification: SkylexNotification.CallNotification = NotificationFactory.createCallNotification(
            callerId,
            headers,
            context
        )
        context.startForegroundServiceSafe(ActiveCallService::class.java) {
            putExtra("arg_notification_data", notification)
        }
    }

    override fun startVideoCallService(callerId: String, headers: Map<String, String>) {
        val notification: SkylexNotification.VideoCallNotification = NotificationFactory.createVideoCallNotification(
            callerId,
            headers,
            context
        )
        context.startForegroundServiceSafe(ActiveCallService::class.java) {
            putExtra("arg_notification_data", notification)
        }
    }

    /**
     * A found room maps to its recipientUser, which may itself be null, and a missing room maps to
     * null.
     */
    override suspend fun fetchRecipientInfo(roomId: String): RequestResult<ChatRoomUser?> {
        return chatRoomsInteractor.getRoomInfo(roomId).mapResult { room ->
            room?.recipientUser
        }
    }

    /**
     * Adapts the token Task's callbacks into a suspend call, so a failure comes back as
     * RequestResult.Error instead of being thrown.
     */
    override suspend fun getFirebaseToken(): RequestResult<String> {
        return suspendCancellableCoroutine { continuation ->
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    continuation.resume(RequestResult.Success(token))
                }
                .addOnFailureListener { e ->
                    continuation.resume(RequestResult.Error(e))
                }
        }
    }

    /**
     * The notification is sent only after the silent message send succeeds, and it uses the
     * returned Message for sender and type; the message body is empty.
     */
    suspend fun sendMissedCallMessage(room: ChatRoom) {
        messagesInteractor.sendMessageSilent(room, "", MessageType.MissedCall).doOnSuccess { message ->
            sendMissedCallNotification(message, room)
        }
    }

    private suspend fun sendVideoCallMessage(room: ChatRoom) {

    }

    /**
     * The duration becomes the message body as a decimal string, for example 125 becomes "125"; no
     * notification follows.
     */
    suspend fun sendDoneCallMessage(room: ChatRoom, duration: Long) {
        messagesInteractor.sendMessageSilent(room, duration.toString(), MessageType.DoneCall)
    }

    /**
     * The support label replaces the sender's name only when both checks hold: the room is a
     * SupportRoom and the sender is a support user. Otherwise the sender's name is used, for
     * example in a direct room or when a non-support user calls in a support room. The chosen name
     * is both the title and the argument of the missed-call text.
     */
    suspend fun sendMissedCallNotification(message: Message, room: ChatRoom) {
        val roomName = if (room.type is RoomType.SupportRoom &&
            supportInteractor.isUserSupport(message.sender.id)) {
            context.getString(R.string.call_support)
        } else {
            message.sender.name
        }

        // If recipientUser is null, the recipient id falls back to an empty string and the unread
        // count to 0.
        notificationsRepository.sendNotification(
            NotificationRequest.SingleRequest(
                roomName,
                message.sender.id,
                room.roomId,
                context.getString(R.string.call_missed_call, roomName),
                message.type.toValue(),
                NotificationRecipient(
                    room.recipientUser?.id ?: "",
                    room.receiverFcmToken,
                    room.receiverFcmTokens,
                    room.recipientUser?.unreadMessages?.toInt() ?: 0
                ),
            )
        )
    }

    /**
     * Chooses the name by the same rule as the missed-call path, but passes the literal type 3
     * where that path passes message.type.toValue().
     */
    suspend fun sendVideoCallNotification(room: ChatRoom, senderId: String, senderName: String) {
        val roomName = if (room.type is RoomType.SupportRoom &&
            supportInteractor.isUserSupport(senderId)) {
            context.getString(R.string.call_support)
        } else {
            senderName
        }

        notificationsRepository.sendNotification(
            NotificationRequest.SingleRequest(
                roomName,
                senderId,
                room.roomId,
                context.getString(R.string.video_call_from, roomName),
                3,
                NotificationRecipient(
                    room.recipientUser?.id ?: "",
                    room.receiverFcmToken,
                    room.receiverFcmTokens,
                    room.recipientUser?.unreadMessages?.toInt() ?: 0
                )
            )
        )
    }

    /**
     * Although declared suspend, this launches on GlobalScope and returns at once. The current
     * user is the sender, and the text names them with no support-label substitution; the type
     * passed is 4.
     */
    override suspend fun sendVideoCallDeclinedNotification(roomId: String) {
        GlobalScope.launch {
            chatRoomsInteractor.getRoomInfo(roomId).doOnSuccess { room ->
                if (room != null) {
                    notificationsRepository.sendNotification(
                        NotificationRequest.SingleRequest(
                            room.currentUser.name,
                            room.currentUser.id,
                            room.roomId,
                            context.getString(R.string.video_call_from, room.currentUser.name),
                            4,
                            NotificationRecipient(
                                room.recipientUser?.id ?: "",
                                room.receiverFcmToken,
                                room.receiverFcmTokens,
                                room.recipientUser?.unreadMessages?.toInt() ?: 0
                            )
                        )
                    )
                }
            }
        }
    }
}
